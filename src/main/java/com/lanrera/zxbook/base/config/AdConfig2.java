/*
 * Ad settings are read from the server's stored config through RemoteConfig, under each constant's
 * lowercased name. The constant's string is the default used when the server never sent that key.
 */
package com.lanrera.zxbook.base.config;

/**
 * Ad settings the server may change; intervals in milliseconds, rates in percent.
 */
public enum AdConfig2 {
    TITLE("广告"),
    INTERVAL("5"),
    FREE_AD_TIP("看视频免广告"),
    AD_BOOKSHELF_TOP_BANNER_INTERVAL("30000"),
    AD_FLOAT_WIDGET_INTERVAL("60000"),
    AD_READER_BOTTOM_BANNER_RETRY_INTERVAL("30000"),
    READER_BANNER_AD_STOP_ON_PAUSE("true"),
    READER_WINDOW_SPLASH_AD_PREFETCH_INTERVAL("2"),
    READER_WINDOW_AD_PREFETCH_INTERVAL("2"),
    READER_INTERSTITIAL_AD_PREFETCH_INTERVAL("2"),
    INTERSTITIAL_AD_SCROLL_ENABLE_RATE("0"),
    INSERTION_AD_SCROLL_ENABLE_RATE("0");

    private final String def;

    AdConfig2(String def) {
        this.def = def;
    }

    public String getKey() {
        // For example, AD_FLOAT_WIDGET_INTERVAL is looked up as "ad_float_widget_interval".
        return name().toLowerCase();
    }

    public String getValue() {
        return RemoteConfig.get(getKey(), def);
    }

    public int getIntValue() {
        // A value that does not parse as an integer yields 0; for example,
        // READER_BANNER_AD_STOP_ON_PAUSE ("true") gives 0.
        return RemoteConfig.getInt(getKey(), def, 0);
    }

    public boolean getBooleanValue() {
        // This is true only for "true" in any letter case; every other value gives false.
        return Boolean.parseBoolean(getValue());
    }
}
