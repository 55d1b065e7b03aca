package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;

import java.lang.reflect.Method;

/**
 * A group of calls the web page may make. A call is a URL whose host is the handler key, whose
 * path is the method name and whose query holds the parameters; "callback" names the page's
 * function that receives the answer as JSON, called on the main thread.
 */
public abstract class BaseUrlHandler {
    private static final Gson GSON = new Gson();

    protected Activity mActivity;
    protected WebView mWebView;
    private String baseUrl;

    public abstract String getHandlerKey();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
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

    public void onStart() {
    }

    public void onDestroy() {
    }

    /** Sends a value to a function of the page. */
    protected void callJs(String function, Object value) {
        if (mWebView == null || function == null || function.isEmpty()) {
            return;
        }
        String script = "javascript:" + function + "(" + GSON.toJson(value) + ")";
        mWebView.post(() -> mWebView.loadUrl(script));
    }

    public void handleUrl(Uri uri) {
        String name = uri.getLastPathSegment();
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(HandlerMethod.class)) {
                String callback = uri.getQueryParameter("callback");
                String events = uri.getQueryParameter("event");
                try {
                    Object result = new HandlerMethodInfo(method).invoke(this, uri,
                            value -> callJs(callback, value), value -> callJs(events, value));
                    if (method.getReturnType() != void.class) {
                        callJs(callback, result);
                    }
                } catch (Exception e) {
                    Logger.e("BaseUrlHandler", getHandlerKey() + "." + name + " failed", e);
                }
                return;
            }
        }
        Logger.w("BaseUrlHandler", "no method " + name + " in " + getHandlerKey());
    }
}
