/*
 * Builds a JavaScript call string for a WebView and loads it on the view's thread. A caller chains
 * from(), setMethod() and invokeWeb(). invokeWeb fills in the default root object, stores the
 * callback id and serializes the result with Gson, then execute() posts loadUrl with the string
 * that toString() builds. The static execute() takes a ready command and only adds the prefix.
 */
package com.meizu.compaign.hybrid.callback;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.meizu.compaign.hybrid.DebugHybrid;
import com.meizu.compaign.hybrid.method.ResultObject;

public class Native2Js {
    // 根对象类名
    private static final String JS_COMMAND_DOMAIN = "FlymeJS";
    // 调用前缀
    private static final String JS_COMMAND_PREFIX = "javascript:";
    // 回调标志
    private static final String JS_COMMAND_CALLBACK = "invokeWeb";
    // 事件标志
    public static final String JS_COMMAND_EVENT = "notifyWeb";

    private static final String TAG = Native2Js.class.getSimpleName();

    private String className; // 待调用类类名
    private String methodName; // 待调用方法名
    private String[] methodArgs; // 参数

    private String methodArg;
    private String callback;

    public static Native2Js from(final String clsName) {
        return new Native2Js(clsName);
    }

    private Native2Js(final String clsName) {
        className = clsName;
        // methodArg stays null until invokeWeb gets a non-null result object, so until then
        // toString emits only the callback.
        methodArg = null;
    }

    public Native2Js setMethod(final String method) {
        this.methodName = method;
        return this;
    }

    public Native2Js setMethodArgs(final String... args) {
        this.methodArgs = args;
        return this;
    }

    public static void execute(final WebView webView, final String jsCmd) {
        // post() queues the load on the WebView's UI thread, so callers need not be on that
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(JS_COMMAND_PREFIX + jsCmd);
            }
        });
    }

    public void execute(final WebView webView) throws IllegalArgumentException {
        DebugHybrid.log(webView, "[>>] " + toString());
        webView.post(new Runnable() {
            @Override
            public void run() {
                // toString already starts with the javascript: prefix, so nothing is added here.
                webView.loadUrl(Native2Js.this.toString());
            }
        });
    }

    /**
     * 带参数回调 Web 端 (默认为FlymeJS根对象)
     * @param callback 回调
     * @param object 对象
     * @param webView WebView
     */
    public void invokeWeb(final String callback, final ResultObject object, final WebView webView) {
        if (TextUtils.isEmpty(className)) {
            className = JS_COMMAND_DOMAIN;
        }
        this.callback = callback;
        if (object != null) {
            Gson gson = new Gson();
            methodArg = gson.toJson(object);
        }
        execute(webView);
    }

    @Override
    public String toString() {
        StringBuilder jScript = new StringBuilder();
        jScript.append(JS_COMMAND_PREFIX);
        if (!TextUtils.isEmpty(className)) {
            jScript.append(className + ".");
        }
        // An unset method name is written back as invokeWeb, so it stays set for later calls.
        if (TextUtils.isEmpty(methodName)) {
            methodName = JS_COMMAND_CALLBACK;
        }
        jScript.append(methodName + "(");

        if (!TextUtils.isEmpty(callback)) {
            jScript.append("'" + callback + "'");
        }
        if (!TextUtils.isEmpty(methodArg)) {
            // Example: class FlymeJS, callback cb1 and argument {"code":0} give
            // javascript:FlymeJS.invokeWeb('cb1','{"code":0}'). Backslashes are doubled so the
            // JSON escapes survive being read as a JS string literal.
            jScript.append(",'" + methodArg.replace("\\", "\\\\") + "'");
        }
        jScript.append(")");

        return jScript.toString();
    }
}
