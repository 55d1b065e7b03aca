// Missing piece of the in-tree Meizu open pay SDK: the pay page's bridge to the app. The page
// calls androidJs.invoke(method, paramsJson); the @NativeMethod method of that name gets its @Parameter
// arguments from the JSON and its @CallBack argument from the "callback" entry, and hands the call to
// the handler the page's fragment set, on the main thread.
package com.meizu.open.pay.hybrid.method;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.meizu.open.pay.base.VCodeConfig;
import com.meizu.open.pay.hybrid.JsCmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class BaseNativeInterface {
    public interface IntentHandler { void startActivityWithAction(String url); }

    public interface PageHandler {
        void startAimPage(String url, int type, String data, JSONObject display, JsCmd jsCmd);
        void finishPage(String passageWay, String resultData);
        void finishModule(boolean needCallBackProjectParent, String moduleCloseJsonData);
        void handleBackPressed(String scriptName);
        void handleHomePressed(String scriptName);
        void showPayInfo();
    }

    public interface SystemBarHandler { void handleMarginCallback(JsCmd jsCmd); void setTitle(String title); }

    public interface ToastHandler { void toast(String text); void toastError(String text); void alert(String alertText); }

    public interface DialogHandler {
        void showMessage(String message);
        void showDialog(String title, String message, String okButtonText, String cancelText, JsCmd okCmd, JsCmd cancelCmd, JsCmd dismissCmd);
    }

    public interface LoadingHandler {
        void startLoading(String msg);
        void startLoadingWithCallback(String text, JsCmd cmd);
        void stopLoading();
        void setLoadingMessage(String message);
    }

    public interface VCodeHandler { void addVCodeListener(VCodeConfig config); void removeVCodeListener(); }

    public interface NetworkHandler { void isNetworkAvailable(JsCmd cmd); void showNoNetworkDialog(); void settingNetwork(); }

    public interface ImHandler { void showInputMethod(); void closeInputMethod(); }

    /**
     * invoke runs on the thread the WebView uses for JavaScript interface calls, not on the main
     * thread. That is why every handler call is posted through this Handler.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private IntentHandler mIntentHandler;
    private PageHandler mPageHandler;
    private SystemBarHandler mSystemBarHandler;
    private ToastHandler mToastHandler;
    private DialogHandler mDialogHandler;
    private LoadingHandler mLoadingHandler;
    private VCodeHandler mVCodeHandler;
    private NetworkHandler mNetworkHandler;
    private ImHandler mImHandler;
    /**
     * The name of the page function passed to addVCodeListener. It is written directly on the
     * calling thread, not posted, so handleVCodeInput can use it as soon as addVCodeListener
     * returns.
     */
    private String mVCodeCallback;

    public void setIntentHandler(IntentHandler h) { mIntentHandler = h; }
    public void setPageHandler(PageHandler h) { mPageHandler = h; }
    public void setSystemBarHandler(SystemBarHandler h) { mSystemBarHandler = h; }
    public void setToastHandler(ToastHandler h) { mToastHandler = h; }
    public void setDialogHandler(DialogHandler h) { mDialogHandler = h; }
    public void setLoadingHandler(LoadingHandler h) { mLoadingHandler = h; }
    public void setVCodeHandler(VCodeHandler h) { mVCodeHandler = h; }
    public void setNetworkHandler(NetworkHandler h) { mNetworkHandler = h; }
    public void setImHandler(ImHandler h) { mImHandler = h; }

    /**
     * Work that was posted before reset still runs, but it finds null handlers and does nothing.
     */
    public void reset() {
        mIntentHandler = null;
        mPageHandler = null;
        mSystemBarHandler = null;
        mToastHandler = null;
        mDialogHandler = null;
        mLoadingHandler = null;
        mVCodeHandler = null;
        mNetworkHandler = null;
        mImHandler = null;
        mVCodeCallback = null;
    }

    /** Hands a verification code read from an SMS to the page's listener. */
    public void handleVCodeInput(WebView webView, String vcode) {
        // This does nothing unless a listener is registered. The code goes to the page function as
        // its single string argument.
        if (mVCodeCallback != null) JsCmd.from("").setMethod(mVCodeCallback).setStringArg(vcode).execute(webView);
    }

    /**
     * A missing callback maps to null, so a handler gets null rather than a command without a
     * method.
     */
    private static JsCmd cmd(String callback) {
        return callback == null ? null : JsCmd.from("").setMethod(callback);
    }

    /**
     * Posts from one thread run in the order they were made, so the page's requests reach the
     * handlers in call order.
     */
    private void ui(Runnable r) {
        mUiHandler.post(r);
    }

    @NativeMethod
    public void startActivityWithAction(@Parameter("url") final String url) {
        ui(new Runnable() { public void run() { if (mIntentHandler != null) mIntentHandler.startActivityWithAction(url); } });
    }

    @NativeMethod
    public void startAimPage(@Parameter("url") final String url, @Parameter("type") final int type, @Parameter("data") final String data,
                             @Parameter("display") final JSONObject display, @CallBack final String callback) {
        // A missing type reaches the handler as 0, and a missing display or callback reaches it as
        // null; argument supplies these defaults.
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.startAimPage(url, type, data, display, cmd(callback)); } });
    }

    @NativeMethod
    public void finishPage(@Parameter("passageWay") final String passageWay, @Parameter("resultData") final String resultData) {
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.finishPage(passageWay, resultData); } });
    }

    @NativeMethod
    public void finishModule(@Parameter("needCallBack") final boolean needCallBack, @Parameter("data") final String data) {
        // A missing needCallBack is read as false.
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.finishModule(needCallBack, data); } });
    }

    @NativeMethod
    public void handleBackPressed(@Parameter("script") final String script) {
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.handleBackPressed(script); } });
    }

    @NativeMethod
    public void handleHomePressed(@Parameter("script") final String script) {
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.handleHomePressed(script); } });
    }

    @NativeMethod
    public void showPayInfo() {
        ui(new Runnable() { public void run() { if (mPageHandler != null) mPageHandler.showPayInfo(); } });
    }

    @NativeMethod
    public void handleMarginCallback(@CallBack final String callback) {
        ui(new Runnable() { public void run() { if (mSystemBarHandler != null) mSystemBarHandler.handleMarginCallback(cmd(callback)); } });
    }

    @NativeMethod
    public void setTitle(@Parameter("title") final String title) {
        ui(new Runnable() { public void run() { if (mSystemBarHandler != null) mSystemBarHandler.setTitle(title); } });
    }

    @NativeMethod
    public void toast(@Parameter("text") final String text) {
        ui(new Runnable() { public void run() { if (mToastHandler != null) mToastHandler.toast(text); } });
    }

    @NativeMethod
    public void toastError(@Parameter("text") final String text) {
        ui(new Runnable() { public void run() { if (mToastHandler != null) mToastHandler.toastError(text); } });
    }

    @NativeMethod
    public void alert(@Parameter("text") final String text) {
        ui(new Runnable() { public void run() { if (mToastHandler != null) mToastHandler.alert(text); } });
    }

    @NativeMethod
    public void showMessage(@Parameter("message") final String message) {
        ui(new Runnable() { public void run() { if (mDialogHandler != null) mDialogHandler.showMessage(message); } });
    }

    @NativeMethod
    public void showDialog(@Parameter("title") final String title, @Parameter("message") final String message,
                           @Parameter("okText") final String okText, @Parameter("cancelText") final String cancelText,
                           @Parameter("okCallback") final String ok, @Parameter("cancelCallback") final String cancel,
                           @Parameter("dismissCallback") final String dismiss) {
        ui(new Runnable() { public void run() {
            // Each of the three button callbacks becomes its own JsCmd, or null when the page left
            // it out.
            if (mDialogHandler != null) mDialogHandler.showDialog(title, message, okText, cancelText, cmd(ok), cmd(cancel), cmd(dismiss));
        } });
    }

    @NativeMethod
    public void startLoading(@Parameter("message") final String message) {
        ui(new Runnable() { public void run() { if (mLoadingHandler != null) mLoadingHandler.startLoading(message); } });
    }

    @NativeMethod
    public void startLoadingWithCallback(@Parameter("message") final String message, @CallBack final String callback) {
        ui(new Runnable() { public void run() { if (mLoadingHandler != null) mLoadingHandler.startLoadingWithCallback(message, cmd(callback)); } });
    }

    @NativeMethod
    public void stopLoading() {
        ui(new Runnable() { public void run() { if (mLoadingHandler != null) mLoadingHandler.stopLoading(); } });
    }

    @NativeMethod
    public void setLoadingMessage(@Parameter("message") final String message) {
        ui(new Runnable() { public void run() { if (mLoadingHandler != null) mLoadingHandler.setLoadingMessage(message); } });
    }

    @NativeMethod
    public void addVCodeListener(@Parameter("config") final JSONObject config, @CallBack final String callback) throws JSONException {
        // The config is read on the calling thread. A JSONException here reaches invoke, which
        // logs it, before the callback is stored or anything is posted.
        final VCodeConfig vcodeConfig = new VCodeConfig(config);
        mVCodeCallback = callback;
        ui(new Runnable() { public void run() { if (mVCodeHandler != null) mVCodeHandler.addVCodeListener(vcodeConfig); } });
    }

    @NativeMethod
    public void removeVCodeListener() {
        // The callback is cleared before posting, so a code that arrives before the handler
        // removes its listener is not passed to the page.
        mVCodeCallback = null;
        ui(new Runnable() { public void run() { if (mVCodeHandler != null) mVCodeHandler.removeVCodeListener(); } });
    }

    @NativeMethod
    public void isNetworkAvailable(@CallBack final String callback) {
        ui(new Runnable() { public void run() { if (mNetworkHandler != null) mNetworkHandler.isNetworkAvailable(cmd(callback)); } });
    }

    @NativeMethod
    public void showNoNetworkDialog() {
        ui(new Runnable() { public void run() { if (mNetworkHandler != null) mNetworkHandler.showNoNetworkDialog(); } });
    }

    @NativeMethod
    public void settingNetwork() {
        ui(new Runnable() { public void run() { if (mNetworkHandler != null) mNetworkHandler.settingNetwork(); } });
    }

    @NativeMethod
    public void showInputMethod() {
        ui(new Runnable() { public void run() { if (mImHandler != null) mImHandler.showInputMethod(); } });
    }

    @NativeMethod
    public void closeInputMethod() {
        ui(new Runnable() { public void run() { if (mImHandler != null) mImHandler.closeInputMethod(); } });
    }

    /** The object registered in the web view as "androidJs". */
    public Object getJsToAndroidBridge() {
        // Each call returns a new bridge, and that bridge exposes only invoke. The page reaches
        // every @NativeMethod by name through invoke.
        return new JsBridge(this);
    }

    public static class JsBridge {
        private final BaseNativeInterface mTarget;

        JsBridge(BaseNativeInterface target) {
            mTarget = target;
        }

        @JavascriptInterface
        public String invoke(String method, String params) {
            return mTarget.invoke(method, params);
        }
    }

    String invoke(String name, String params) {
        try {
            // Null or empty params count as {}, so every argument takes its default.
            JSONObject json = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            for (Method m : getClass().getMethods()) {
                if (!m.getName().equals(name) || !m.isAnnotationPresent(NativeMethod.class)) continue;
                Class<?>[] types = m.getParameterTypes();
                Annotation[][] notes = m.getParameterAnnotations();
                Object[] args = new Object[types.length];
                // Each argument is filled from the JSON using its own parameter's annotations.
                for (int i = 0; i < types.length; i++) args[i] = argument(json, types[i], notes[i]);
                Object result = m.invoke(this, args);
                return result == null ? "" : String.valueOf(result);
            }
        } catch (Exception e) {
            android.util.Log.e("BaseNativeInterface", "call " + name + " failed", e);
        }
        return "";
    }

    private static Object argument(JSONObject json, Class<?> type, Annotation[] notes) throws JSONException {
        String key = null;
        for (Annotation a : notes) {
            if (a instanceof CallBack) key = "callback";
            else if (a instanceof Parameter) key = ((Parameter) a).value();
        }
        // A JSON null counts the same as a missing key. For example, {"url":null} gives a null
        // String.
        boolean has = key != null && json.has(key) && !json.isNull(key);
        if (type == boolean.class) return has && json.getBoolean(key);
        // getInt also accepts a numeric string, so {"type":"3"} gives 3.
        if (type == int.class) return has ? json.getInt(key) : 0;
        if (type == long.class) return has ? json.getLong(key) : 0L;
        if (!has) return null;
        if (type == JSONObject.class) return json.getJSONObject(key);
        if (type == JSONArray.class) return json.getJSONArray(key);
        // Any other parameter type is read as a string. Android's getString converts non-string
        // values, so 5 becomes "5".
        return json.getString(key);
    }
}
