/*
 * Recolors DayTheme for green by overriding its four protected color sources. Inherited getters
 * built on them, such as title, body text, author and footer color, follow automatically. Only the
 * menu popup drawable is swapped as well; the battery icon stays DayTheme's light one.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 绿色模式 Green mode
 *
 */
public class GreenTheme extends DayTheme {

    GreenTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_green);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_green);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_green);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_green);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_green);
    }
}
