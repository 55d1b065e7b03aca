package com.lanrera.android.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A web page joined to its screen: sets up the WebView and its loading overlay, and hears the
 * screen's lifecycle and back key. Subclasses add the bridge (calls of the page by URL).
 */
public abstract class AbsHybrid {
    /** The scheme of the page's calls to native code when none is given. */
    public static final String DEFAULT_PLATFORM_MARKER = "hybrid";

    protected final Activity mActivity;
    protected final WebView mWebView;
    protected final String mPlatformMarker;
    private String baseUrl;
    private HybridExtraView extraView;

    public AbsHybrid(Activity activity, WebView webView, String platformMarker) {
        mActivity = activity;
        mWebView = webView;
        mPlatformMarker = platformMarker == null ? DEFAULT_PLATFORM_MARKER : platformMarker;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPlatformMarker() {
        return mPlatformMarker;
    }

    /**
     * supportFlag 0 turns the built-in calls off; enableCache lets the page use the HTTP cache;
     * enableCustomUserAgent adds the platform marker to the user agent so the page knows it runs here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configWebView(int supportFlag, boolean enableCache, boolean enableCustomUserAgent) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(enableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        if (enableCustomUserAgent) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + mPlatformMarker);
        }
    }

    /** True when the URL was a call of the page to native code, which was then handled. */
    public boolean handleUrl(String url, String platformMarker) {
        return false;
    }

    /** The loading overlay, made once; null when this page has none. */
    public HybridExtraView getExtraView(Context context) {
        if (extraView == null) {
            extraView = createExtraView(context);
        }
        return extraView;
    }

    protected HybridExtraView createExtraView(Context context) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back goes through the page's history first, then leaves the screen. */
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    public void onDestroy() {
    }
}
