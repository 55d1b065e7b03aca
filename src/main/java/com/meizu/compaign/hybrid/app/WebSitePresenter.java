/*
 * Shared by the activities and fragments. initialize gets a hybrid from HybridFactory for the
 * WebView, applies the support flags and optional action bar settings, then loads the URL. The
 * other methods forward host lifecycle events to that hybrid, so initialize must run first because
 * mHybrid is assigned only there.
 */
package com.meizu.compaign.hybrid.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.meizu.compaign.hybrid.AbsHybrid;
import com.meizu.compaign.hybrid.HybridFactory;
import com.meizu.compaign.hybrid.HybridWebViewClient;

public class WebSitePresenter {
    /**
     * Scheme the host activities match to read parameters from URI query strings.
     */
    public static final String WEBSITE_SCHEME = "website";

    private final Activity mActivity;
    private final WebView mWebView;
    private AbsHybrid mHybrid;

    public WebSitePresenter(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public void initialize(boolean setActionBar, String actionBar, String title, String subTitle,
                           String color, String url, String hybridClassName) {
        // Defaults the support flags to SUPPORT_FLAG_ALL.
        initialize(setActionBar, actionBar, title, subTitle, color, url, HybridWebViewClient.SUPPORT_FLAG_ALL, hybridClassName);
    }

    public void initialize(boolean setActionBar, String actionBar, String title, String subTitle,
                           String color, String url, int supportFlag, String hybridClassName) {
        mHybrid = HybridFactory.create(mActivity, mWebView, hybridClassName);
        mHybrid.configWebView(supportFlag);

        if (setActionBar) {
            // Skipped when setActionBar is false, which is the fragments' default.
            mHybrid.configActionBar(actionBar, title, subTitle, color);
        }

        Log.d(mActivity.getClass().getSimpleName(), "loadUrl>>" + url);
        // Loads only after the hybrid and action bar are configured.
        mWebView.loadUrl(url);
    }

    public void onResume() {
        mHybrid.onResume();
    }

    public void onPause() {
        mHybrid.onPause();
    }

    public void onBackPressed() {
        mHybrid.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHybrid.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        mHybrid.onDestroy();
    }
}
