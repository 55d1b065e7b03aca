package com.lanrera.zxbook.base.config;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote configuration keys with their defaults. When the system property "zxbook.server" is set
 * (the local server of this machine), the two hosts and the web pages (on the pages' host) are
 * served there; else they come from the defaults. Values fetched from the server are applied with
 * update().
 */
public enum Config {
    CBOOK_HOST("cbook_host", "https://api.bookapp.example"),
    FUSER_HOST("fuser_host", "https://user.bookapp.example"),
    ABOUT_URL_V6("about_url_v6", "https://res.bookapp.example/h5/about.html"),
    CBOOK_ABOUT_URL_V6("cbook_about_url_v6", "https://res.bookapp.example/h5/cbook_about.html"),
    FAQ_URL_V6("faq_url_v6", "https://res.bookapp.example/h5/faq.html"),
    COUPONS_URL("coupons_url", "https://res.bookapp.example/h5/coupons.html"),
    CREDIT_ABOUT_URL("credit_about_url", "https://res.bookapp.example/h5/credit_about.html"),
    CLOUD_SYNC_SERVICE_PROTOCOL("cloud_sync_service_protocol", "https://res.bookapp.example/h5/cloud_sync.html"),
    BUY_DISABLE_TIPS("buy_disable_tips", ""),
    UPDATE_GRAY("update_gray", "false"),
    BATCH_DISCOUNT("batch_discount", ""),
    ENTRY_IN_USER_CENTER_V2("entry_in_user_center_v2", ""),
    EXCHANGE_SHOW_MODEL_LIST("exchange_show_model_list", ""),
    FREE_TIPS("free_tips", "{\"subsidy\":{\"summary\":\"本书阅读费用由平台补贴，安心阅读\",\"highlight\":\"平台补贴\"},"
            + "\"free\":{\"summary\":\"本书为免费书籍，全本免费阅读\",\"highlight\":\"全本免费\"}}"),
    REDEEM_CBOOK("redeem_cbook", "false"),
    REDEEM_MEIZU("redeem_meizu", "false"),
    EPUB_NAV_PAGE_REGEX("epub_nav_page_regex", ""),
    EPUB_COPY_RIGHT_PAGE_REGEX("epub_copy_right_page_regex", ""),
    CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC("client_bill_wake_app_dialog_default_desc", ""),
    READER_BOTTOM_AD_BG_WHITE("reader_bottom_ad_bg_white", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT("bind_account_award_credits_gift", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE("bind_account_award_credits_gift_phone", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX("bind_account_award_credits_gift_wx", "0");

    private static final String SERVER_PROPERTY = "zxbook.server";
    private static final String PAGES_HOST = "https://res.bookapp.example/";
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private final String key;
    private final String defaultValue;

    /** The reader's pop for a subsidised and for a free book (FREE_TIPS). */
    public static class FreeTips {
        public Tip subsidy;
        public Tip free;

        public static class Tip {
            public String summary;
            public String highlight;
        }
    }

    Config(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static void update(Map<String, String> remote) {
        values.putAll(remote);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        String server = System.getProperty(SERVER_PROPERTY);
        if ((this == CBOOK_HOST || this == FUSER_HOST) && server != null) {
            return server;
        }
        if (defaultValue.startsWith(PAGES_HOST) && server != null) {
            return server + defaultValue.substring(PAGES_HOST.length());
        }
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    /** Whether the host is that of this machine's server (the "zxbook.server" setting), which serves the app's own hosts. */
    public static boolean isServerHost(String host) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null && host != null && host.equals(android.net.Uri.parse(server).getHost());
    }

    public int getIntValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(getValue());
    }

    public <T> T getObjectValue(Type type) {
        String value = getValue();
        return value.isEmpty() ? null : new Gson().fromJson(value, type);
    }
}
