/*
 * Base of the reader themes: a subclass supplies four base colours, and the shared getters here
 * map them onto the reader's surfaces. The status bar, navigation bar and popups take the menu
 * colour, icons and tints take the minor text colour, and covers take the primary text colour. The
 * grey shades are the minor text colour with a fixed alpha. The background drawable is a scene
 * image when the theme names one.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 主题基类: each theme gives its four base colours (page, menu, primary and minor text); the
 * shades and the getters most themes share are derived from them here.
 */
public abstract class BaseTheme implements ReaderTheme, Cloneable {

    private ThemeMode mode;

    protected abstract int getBackgroundColor();

    protected abstract int getMenuBackgroundColor();

    protected abstract int getPrimaryTextColor();

    protected abstract int getMinorTextColor();

    /**
     * Replaces the alpha of the minor text colour: 0x66 is 102 of 255, about 40 percent, so
     * 0xFF888888 becomes 0x66888888. The next three shades use 50, 60 and 80 percent.
     */
    protected int getLightGrayColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0x66);
    }

    protected int getMidGrayColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0x80);
    }

    protected int getGrayColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0x99);
    }

    protected int getDeepGrayColor() {
        return ColorUtils.setAlphaComponent(getMinorTextColor(), 0xCC);
    }

    @Override
    public ThemeMode getMode() {
        return mode;
    }

    @Override
    public void setMode(ThemeMode mode) {
        this.mode = mode;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        int res = getSceneBackgroundRes();
        // A resource id of 0 means no scene image, so the page falls back to a plain fill of the
        // background colour.
        return res != 0 ? ResourceUtils.getDrawable(res) : new ColorDrawable(getBackgroundColor());
    }

    @Override
    public boolean isDarkMode() {
        return false;
    }

    @Override
    public int getBottomAdBgColor() {
        return getBackgroundColor();
    }

    @Override
    public int getStatusBarColor() {
        return getMenuBackgroundColor();
    }

    @Override
    public int getNavBarColor() {
        return getMenuBackgroundColor();
    }

    @Override
    public int getPopupColor() {
        return getMenuBackgroundColor();
    }

    @Override
    public int getIconColor() {
        return getMinorTextColor();
    }

    @Override
    public int getDrawableTint() {
        return getMinorTextColor();
    }

    @Override
    public int getCoverColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getSliderColor() {
        return getThemeColor();
    }

    @Override
    public int getDefaultCoverTint() {
        return ResourceUtils.getColor(android.R.color.transparent);
    }

    @Override
    public int getLockIconRes() {
        return R.drawable.zx_ic_lock;
    }
}
