package com.lanrera.zxbook.base.config;

import java.lang.reflect.Type;

/**
 * The app's settings that the server may change, each with its default. The content host
 * (CBOOK_HOST) and the account host (FUSER_HOST) default to the server named by the system
 * property "zxbook.server", which points the program at this machine.
 */
public enum Config {
    CBOOK_HOST("@server/"),
    FUSER_HOST("@server/"),
    ABOUT_URL_V6("@server/h5/about.html"),
    CBOOK_ABOUT_URL_V6("@server/h5/about.html"),
    FAQ_URL_V6("@server/h5/faq.html"),
    COUPONS_URL("@server/h5/coupons.html"),
    CREDIT_ABOUT_URL("@server/h5/credit.html"),
    CLOUD_SYNC_SERVICE_PROTOCOL("@server/h5/sync_protocol.html"),
    UPDATE_GRAY("false"),
    BATCH_DISCOUNT("[]"),
    ENTRY_IN_USER_CENTER_V2("[]"),
    EXCHANGE_SHOW_MODEL_LIST(""),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT("0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE("0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX("0"),
    BUY_DISABLE_TIPS("本书暂不支持购买"),
    READER_BOTTOM_AD_BG_WHITE("0"),
    FREE_TIPS("{}"),
    EPUB_NAV_PAGE_REGEX("(?i).*nav.*"),
    EPUB_COPY_RIGHT_PAGE_REGEX("(?i).*copyright.*"),
    CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC(""),
    REDEEM_CBOOK("{}"),
    REDEEM_MEIZU("{}");

    /** The free-reading tips of the reader: one for subsidy books, one for free books. */
    public static class FreeTips {
        public Tip subsidy;
        public Tip free;

        public static class Tip {
            public String title;
            public String content;
        }
    }

    private static String server() {
        String host = System.getProperty("zxbook.server", "http://127.0.0.1:8080/");
        return host.endsWith("/") ? host : host + "/";
    }

    private final String def;

    Config(String def) {
        this.def = def;
    }

    public String getKey() {
        return name().toLowerCase();
    }

    /** A default starting with "@server/" is a page of the server named by the setting. */
    public String getValue() {
        String value = RemoteConfig.get(getKey(), def);
        return value.startsWith("@server/") ? server() + value.substring("@server/".length()) : value;
    }

    public int getIntValue() {
        return getIntValue(0);
    }

    public int getIntValue(int fallback) {
        return RemoteConfig.getInt(getKey(), def, fallback);
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(getValue());
    }

    public <T> T getObjectValue(Class<T> type) {
        return RemoteConfig.getObject(getKey(), def, type);
    }

    public <T> T getObjectValue(Type type) {
        return RemoteConfig.getObject(getKey(), def, type);
    }
}
