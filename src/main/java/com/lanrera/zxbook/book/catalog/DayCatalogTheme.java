/*
 * Day catalog colours: the day menu background, the day primary for delete, red for delete-all,
 * and the added-bookmark icon.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;

public class DayCatalogTheme extends CatalogTheme {
    public DayCatalogTheme() {
        super(R.color.zx_reader_menu_bg_day, R.color.zx_reader_primary_day, R.color.zx_text_color_red, R.drawable.zx_ic_bookmark_added);
    }
}
