/*
 * Gives the four base colours from the blue colour resources, read through ResourceUtils on each
 * call. The remaining getters are inherited from DayTheme and BaseTheme, which build on these
 * four.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 蓝色模式: the day theme in its own four base colours.
 */
public class BlueTheme extends DayTheme {

    /**
     * Package-private, so only code in this package can create it.
     */
    BlueTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_blue);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_blue);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_blue);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_blue);
    }
}
