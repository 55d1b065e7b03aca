/*
 * Fallback catalog colours: the night reader background, the minor night delete colour, red for
 * delete-all, and the added-bookmark icon.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;

public class DefaultCatalogTheme extends CatalogTheme {
    public DefaultCatalogTheme() {
        super(R.color.zx_reader_bg_night, R.color.zx_reader_minor_night, R.color.zx_text_color_red, R.drawable.zx_ic_bookmark_added);
    }
}
