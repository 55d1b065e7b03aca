package com.lanrera.zxbook.base.config;

/**
 * Remote configuration of the user-facing start behaviour; values come with the other keys
 * through Config.update().
 */
public enum UserConfig {
    /**
     * JSON of FirstIntoWelfare; empty when the welfare tab is not to be opened first.
     */
    FIRST_INTO_WELFARE("first_into_welfare");

    private final String key;

    UserConfig(String key) {
        this.key = key;
    }

    public String getValue() {
        String value = Config.remote(key);
        return value == null ? "" : value;
    }

    /**
     * Open the welfare tab on the first limit starts, under the tab title tabName.
     */
    public static class FirstIntoWelfare {
        public String tabName;
        public int limit;
    }
}
