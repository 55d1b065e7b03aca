// Stand-in for the Meizu campaign hybrid library's BaseUrlHandler: a handler of a web page's calls, with the
// page's activity and web view; the hybrid forwards the screen's life cycle to it.
package com.meizu.compaign.hybrid.handler.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public class BaseUrlHandler {
    protected Activity mActivity;
    protected WebView mWebView;
    protected String mBaseUrl;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
