package com.lanrera.zxbook.reader.theme;

/**
 * 深色模式 Dark mode: the night theme, chosen when the system is in dark mode.
 */
public class DarkTheme extends NightTheme {

    DarkTheme() {

    }

    @Override
    public boolean isDarkMode() {
        return true;
    }
}
