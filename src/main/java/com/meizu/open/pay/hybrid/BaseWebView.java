/*
 * Wraps WebView with one call that applies the settings the hybrid pages use, and a teardown that
 * detaches callbacks and the view before the native WebView is destroyed. initWebViewSettings is
 * meant to run before a page loads, and release once the view is no longer needed.
 */
package com.meizu.open.pay.hybrid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 封装
 */
public class BaseWebView extends WebView {


    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initWebViewSettings() {
        WebSettings webSettings = this.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; older versions
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    /**
     * Clears the callbacks first so no listener or client is invoked while or after the view is
     * destroyed.
     */
    public void release() {
        this.setOnLongClickListener(null);
        this.setWebViewClient(null);
        this.setWebChromeClient(null);
        this.setDownloadListener(null);
        this.destroy();
    }

    @Override
    public void destroy() {
        // Detaches the view from its parent before super.destroy so the hierarchy no longer holds
        // a destroyed WebView.
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        this.removeAllViews();
        this.onPause();
        this.stopLoading();
        super.destroy();
    }
}
