package com.lanrera.zxbook.base.config;

/**
 * Settings for the user's first visits, as the server sends them.
 */
public enum UserConfig {
    FIRST_INTO_WELFARE("{}");

    /** Opens the welfare tab on the first start: its name and for how many starts. */
    public static class FirstIntoWelfare {
        public String tabName;
        public int limit;
    }

    private final String def;

    UserConfig(String def) {
        this.def = def;
    }

    public String getValue() {
        return RemoteConfig.get(name().toLowerCase(), def);
    }
}
