/*
 * Gives the four base colours from the brown-paper colour resources, read through ResourceUtils on
 * each call. The remaining getters are inherited from DayTheme and BaseTheme, which build on these
 * four.
 */
package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 牛皮纸模式: the day theme in its own four base colours.
 */
public class BrownPaperTheme extends DayTheme {

    /**
     * Package-private, so only code in this package can create it.
     */
    BrownPaperTheme() {

    }

    @Override
    protected int getBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_bg_brown_paper);
    }

    @Override
    protected int getMenuBackgroundColor() {
        return ResourceUtils.getColor(R.color.zx_reader_menu_bg_brown_paper);
    }

    @Override
    protected int getPrimaryTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_primary_brown_paper);
    }

    @Override
    protected int getMinorTextColor() {
        return ResourceUtils.getColor(R.color.zx_reader_minor_brown_paper);
    }
}
