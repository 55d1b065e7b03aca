/*
 * Builds the arguments of a web page screen with chained setters, each storing one value under its
 * own public key. create hands out the arguments only when a URL was set.
 */
package com.lanrera.android.hybrid.app;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The arguments of a web page screen (V4WebSiteFragment, WebSitePresenter).
 */
public class BundleBuilder {
    /**
     * Public so the screen that reads the arguments uses the same key strings.
     */
    public static final String URL = "hybrid_url";
    public static final String REFRESH_ENABLE = "hybrid_refresh_enable";
    public static final String WEB_CONTENTS_DEBUG = "hybrid_web_contents_debug";
    public static final String SHOW_LOADING_VIEW = "hybrid_show_loading_view";
    public static final String SUPPORT_FLAG = "hybrid_support_flag";
    public static final String HYBRID_CLASS_NAME = "hybrid_class_name";
    public static final String SET_ACTION_BAR = "hybrid_set_action_bar";

    /**
     * create returns this same Bundle, so a setter called after create changes a bundle already
     * handed out, and each create gives the same object.
     */
    private final Bundle bundle = new Bundle();

    public BundleBuilder setUrl(String url) {
        bundle.putString(URL, url);
        return this;
    }

    public BundleBuilder setRefreshEnable(boolean enable) {
        bundle.putBoolean(REFRESH_ENABLE, enable);
        return this;
    }

    public BundleBuilder setWebContentsDebugEnabled(boolean enabled) {
        bundle.putBoolean(WEB_CONTENTS_DEBUG, enabled);
        return this;
    }

    public BundleBuilder setShowLoadingView(boolean show) {
        bundle.putBoolean(SHOW_LOADING_VIEW, show);
        return this;
    }

    public BundleBuilder setSupportFlag(int supportFlag) {
        bundle.putInt(SUPPORT_FLAG, supportFlag);
        return this;
    }

    public BundleBuilder setHybridClassName(String className) {
        bundle.putString(HYBRID_CLASS_NAME, className);
        return this;
    }

    /** Whether the page's title goes to the screen's action bar. */
    public BundleBuilder setSetActionBar(boolean setActionBar) {
        bundle.putBoolean(SET_ACTION_BAR, setActionBar);
        return this;
    }

    /** The arguments, or null without a URL to show. */
    public Bundle create() {
        // TextUtils.isEmpty is true for null or "", so a builder without setUrl, or with
        // setUrl(""), gives null.
        return TextUtils.isEmpty(bundle.getString(URL)) ? null : bundle;
    }
}
