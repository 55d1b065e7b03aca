/*
 * App-wide switches and intervals are read through RemoteConfig under each constant's lowercased
 * name, with the constant's string as the default. isAdEnabled and isSupportWelfareCoin parse the
 * matching values as booleans.
 */
package com.lanrera.zxbook.base.config;

/**
 * App-wide settings the server may change.
 */
public enum AppConfig {
    AD_CONFIG_UPDATE_INTERVAL("3600000"),
    AD_ENABLED("true"),
    WELFARE_COIN("false");

    private final String def;

    AppConfig(String def) {
        this.def = def;
    }

    public String getValue() {
        return RemoteConfig.get(name().toLowerCase(), def);
    }

    public int getIntValue() {
        // A value that cannot be parsed gives 0.
        return RemoteConfig.getInt(name().toLowerCase(), def, 0);
    }

    public static boolean isAdEnabled() {
        return Boolean.parseBoolean(AD_ENABLED.getValue());
    }

    public static boolean isSupportWelfareCoin() {
        return Boolean.parseBoolean(WELFARE_COIN.getValue());
    }
}
