/*
 * Lets web code load pages and start activities or apps. startActivityForResult stores each web
 * callback in a map under a request code taken from a counter. The host must pass activity results
 * to onResult with that code, and onResult runs the callback once and removes it. A failed launch
 * reports null through the same path, so the entry is not left behind. buildIntent turns the
 * page's fields into an Intent for both launch methods.
 */
package com.meizu.hybrid.handler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.compaign.hybrid.DebugHybrid;
import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.CallBack;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.HandlerMethodInfo;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.sdkcommon.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类中的方法提供启动Activity的能力
 */
public class ForwardUrlHandler extends BaseUrlHandler {

    private static final String TAG = ForwardUrlHandler.class.getSimpleName();
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_CALLBACK = "callback";

    /**
     * Next request code. It starts at 1 and stays within 1..0xFFFF because startActivityForResult
     * resets it once it passes 0xFFFF.
     */
    private int requestCounter = 1;

    /**
     * Pending web callbacks by request code; startActivityForResult adds entries and only onResult
     * removes them.
     */
    private Map<Integer, HandlerMethodInfo.InvokeWebCallback> callbacks = new HashMap<>();

    /**
     * The entry is removed even when no callback is stored, so a second call with the same code
     * does nothing.
     */
    public void onResult(int requestCode, Object response) {
        HandlerMethodInfo.InvokeWebCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(response);
        }
        callbacks.remove(requestCode);
    }

    /**
     * 加载一个url
     *
     * @param url 要加载的url
     */
    @HandlerMethod
    public void startWebPage(@Parameter("url") String url) {
        DebugHybrid.d(TAG, "open url" + url);
        // A non-null local form of url, resolved against mBaseUrl, is loaded instead of the given
        // url.
        String local_url = UrlUtil.parse2LocalUrl(url, mBaseUrl);
        if (local_url == null)
            mWebView.loadUrl(url);
        else
            mWebView.loadUrl(local_url);
    }

    /**
     * 启动一个Activity
     *
     * @param className 必须是全名，包名+类名
     * @param data      额外数据，被放进 Intent 中的 data extra 里面
     */
    @HandlerMethod
    public void startActivity(@Parameter("pkg") String pkg,
                              @Parameter("action") String action,
                              @Parameter("category") String category,
                              @Parameter("uri") String uri,
                              @Parameter("className") String className,
                              @Parameter("flags") Integer flags,
                              @Parameter("data") String data) {
        // Failures in building or launching are printed and swallowed, so the page gets no sign of
        // failure.
        try {
            Intent intent = buildIntent(pkg, action, category, uri, className, flags, data);
            DebugHybrid.d(TAG, "startActivity");
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动一个Activity，并获取返回值。
     *
     * @see #startActivity(String, String, String, String, String, Integer, String)
     */
    @HandlerMethod
    public void startActivityForResult(@Parameter("pkg") String pkg,
                                       @Parameter("action") String action,
                                       @Parameter("category") String category,
                                       @Parameter("uri") String uri,
                                       @Parameter("className") String className,
                                       @Parameter("flags") Number flags,
                                       @Parameter("data") String data,
                                       @CallBack HandlerMethodInfo.InvokeWebCallback callback) {

        // Without a callback nothing is launched at all.
        if (callback != null) {
            // Example: after code 0xFFFF is handed out the counter holds 0x10000, so the next call
            // resets it and gets 1.
            if (requestCounter > 0xFFFF) requestCounter = 1;
            int requestCode = requestCounter++;
            callbacks.put(requestCode, callback);
            try {
                Intent intent = buildIntent(pkg, action, category, uri, className, flags, data);
                DebugHybrid.d(TAG, "startActivityForResult");
                try {
                    mActivity.startActivityForResult(intent, requestCode);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Each failure reports null through onResult, which both answers the page and
                    // drops the map entry.
                    onResult(requestCode, null);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    onResult(requestCode, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onResult(requestCode, null);
            }
        }
    }

    /**
     * 启动一个app
     *
     * @param pkg 包名
     */
    @HandlerMethod
    public void startApp(@Parameter("pkg") String pkg) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; that case is logged instead of thrown.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            mActivity.startActivity(intent);
            DebugHybrid.d(TAG, "startApp");
        } else {
            DebugHybrid.e(TAG, "can not find app with packageName: " + pkg);
        }
    }

    /**
     * With both pkg and className, the intent targets that exact component. With only className,
     * the class is resolved inside the host app's package. With only pkg, resolution is limited to
     * that package. Empty strings count as absent. Flags are added to any existing ones, and data
     * goes into a "data" string extra.
     */
    private Intent buildIntent(String pkg, String action, String category, String uri, String className, Number flags, String data) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(className)) {
            intent.setClassName(pkg, className);
        } else {
            if (!TextUtils.isEmpty(pkg))
                intent.setPackage(pkg);
            if (!TextUtils.isEmpty(className))
                intent.setClassName(mActivity, className);
        }

        if (!TextUtils.isEmpty(action))
            intent.setAction(action);
        if (!TextUtils.isEmpty(category))
            intent.addCategory(category);
        if (!TextUtils.isEmpty(uri))
            intent.setData(Uri.parse(uri));
        if (flags != null)
            intent.addFlags(flags.intValue());
        if (!TextUtils.isEmpty(data)) {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            intent.putExtras(bundle);
        }
        return intent;
    }
}
