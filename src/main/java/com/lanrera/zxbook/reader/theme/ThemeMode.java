/*
 * Lists the selectable reader themes. Each constant owns exactly one theme instance, created when
 * the enum is initialized.
 */
package com.lanrera.zxbook.reader.theme;

/**
 * 主题模式（颜色，样式）Theme mode
 *
 */
public enum ThemeMode {
    /**
     * 夜间模式
     */
    NIGHT(new NightTheme()),
    /**
     * 白天模式
     */
    DAY(new DayTheme()),
    /**
     * 黄色模式
     */
    YELLOW(new YellowTheme()),
    /**
     * 绿色模式
     */
    GREEN(new GreenTheme()),
    /**
     * 粉色模式
     */
    PINK(new PinkTheme()),
    /**
     * 粉色场景模式
     */
    PINK_SCENE(new PinkSceneTheme()),
    /**
     * 蓝色模式
     */
    BLUE(new BlueTheme()),
    /**
     * 蓝色场景模式
     */
    BLUE_SCENE(new BlueSceneTheme()),
    /**
     * 深色模式
     */
    DARK(new DarkTheme()),
    /**
     * 动态模式
     */
    ANIM(new AnimTheme()),
    /**
     * 牛皮纸模式
     */
    BROWN_PAPER(new BrownPaperTheme());

    private ReaderTheme theme;

    ThemeMode(ReaderTheme theme) {
        this.theme = theme;
        // Links the theme back so its getMode reports this constant; this runs during enum
        // initialization, while the constant is still being constructed.
        theme.setMode(this);
    }

    public ReaderTheme getTheme() {
        return theme;
    }
}
