package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 黄色模式 Yellow mode
 *
 */
public class YellowTheme extends DayTheme {

    /**
     * Package-private. Inherits the day light-theme values apart from the colors and drawables
     * overridden below.
     */
    YellowTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_yellow);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_yellow);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_yellow);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_yellow);
    }

    @Override
    public int getBatteryIconRes() {
        // Dark battery icon, as in PinkTheme, unlike DayTheme's light one.
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtils.getDrawable(R.drawable.zx_bg_reader_menu_popup_yellow);
    }
}
