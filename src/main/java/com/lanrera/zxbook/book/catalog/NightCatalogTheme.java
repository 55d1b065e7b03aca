/*
 * Night catalog colours: the night menu background, the night primary for delete, red for
 * delete-all, and the added-bookmark icon.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;

public class NightCatalogTheme extends CatalogTheme {
    public NightCatalogTheme() {
        super(R.color.zx_reader_menu_bg_night, R.color.zx_reader_primary_night, R.color.zx_text_color_red, R.drawable.zx_ic_bookmark_added);
    }
}
