package com.lanrera.zxbook.reader.theme;

/**
 * 动态模式 Anim mode: stands while a theme change is animated, from one mode to another; it shows
 * the colours of the mode it changes to.
 */
public class AnimTheme extends DayTheme {

    private ThemeMode to = ThemeMode.DAY;

    AnimTheme() {

    }

    public void setTransition(ThemeMode from, ThemeMode to) {
        this.to = to;
    }

    private BaseTheme target() {
        return (BaseTheme) to.getTheme();
    }

    @Override
    protected int getBackgroundColor() {
        return target().getBackgroundColor();
    }

    @Override
    protected int getMenuBackgroundColor() {
        return target().getMenuBackgroundColor();
    }

    @Override
    protected int getPrimaryTextColor() {
        return target().getPrimaryTextColor();
    }

    @Override
    protected int getMinorTextColor() {
        return target().getMinorTextColor();
    }

    @Override
    public boolean isLightTheme() {
        return target().isLightTheme();
    }
}
