/*
 * Builds a "javascript:" URL that calls a method on a named JavaScript object and loads it into a
 * WebView on that view's own thread. Instances come from from() and are set up with fluent
 * setters. invokeWeb fills in the callback id and the JSON result, then execute posts the URL that
 * toString builds. A static execute loads a raw script without building a call.
 */
package com.meizu.hybrid.callback;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.meizu.hybrid.DebugHybrid;

/**
 * 通过此类回调web。回调时，默认调用的是web端的 invokeWeb 方法
 */
public class Native2Js {

    private static final String TAG = Native2Js.class.getSimpleName();
    private String objectName;

    public static final String JS_COMMAND_EVENT = "notifyWeb";

    private Native2Js(String objectName) {
        this.objectName = objectName;
    }

    public static Native2Js from(String objectName) {
        return new Native2Js(objectName);
    }

    public Native2Js setMethod(String method) {
        this.method = method;
        return this;
    }

    public Native2Js setMethodArgs(String... methodArgs) {
        this.methodArgs = methodArgs;
        return this;
    }

    /**
     * Prefixes "javascript:" to the given script and posts the load so it runs on the WebView's
     * thread.
     */
    public static void execute(final WebView webView, final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + url);
            }
        });
    }

    /**
     * The URL is built again inside the Runnable, so fields changed before it runs change what is
     * loaded.
     */
    public void execute(final WebView webView) {
        DebugHybrid.log(webView, "[>>] " + toString());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Native2Js.this.toString());
            }
        });
    }

    private String method;
    private String callbackId;
    private String jsonArgs;
    private String[] methodArgs;

    /**
     * With no object name this falls back to "FlymeJS"; a null result leaves any earlier jsonArgs
     * in place.
     */
    public void invokeWeb(String callbackId, JsonObject result, WebView webview) {
        if (TextUtils.isEmpty(objectName)) {
            objectName = "FlymeJS";
        }
        this.callbackId = callbackId;
        if (result != null) {
            this.jsonArgs = result.toString();
        }
        execute(webview);
    }

    @Override
    public String toString() {
        // Calling this also sets method to invokeWeb when none was set. Example: objectName
        // "FlymeJS", callbackId "7" and result {"a":1} give
        // javascript:FlymeJS.invokeWeb('7','{"a":1}').
        StringBuilder sb = new StringBuilder("javascript:");
        if (!TextUtils.isEmpty(objectName)) {
            sb.append(objectName + ".");
        }
        if (TextUtils.isEmpty(method)) {
            method = "invokeWeb";
        }
        sb.append(method + "(");
        if (!TextUtils.isEmpty(callbackId)) {
            sb.append("'" + escapeJs(callbackId) + "'");
        }
        if (!TextUtils.isEmpty(jsonArgs)) {
            sb.append(",'" + escapeJs(jsonArgs) + "'");
        }
        sb.append(")");
        return sb.toString();
    }

    // Escapes text so it stays a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
