// Missing piece of the in-tree Meizu campaign hybrid library: the web page's bridge to the app.
// A page calls "hybrid://<handler package>/<Handler>/<method>?<params>&callback=<js function>"; the
// handler (registered, or one of the campaign event handlers) runs its @HandlerMethod of that name
// (arguments from @Parameter query parameters, @EventListener gets a listener that notifies the page,
// @CallBack a callback that answers it later), and the result goes back to the callback; the handler's
// base url is the page's. Other links are campaign links or load in the page.
package com.meizu.compaign.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.meizu.compaign.Compaign;
import com.meizu.compaign.hybrid.event.ActivityEvent;
import com.meizu.compaign.hybrid.event.AppLoadingEvent;
import com.meizu.compaign.hybrid.event.FileLoadingEvent;
import com.meizu.compaign.hybrid.event.MBack;
import com.meizu.compaign.hybrid.event.NetworkEvent;
import com.meizu.compaign.hybrid.event.RefreshEvent;
import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethodInfo;
import com.meizu.sdkcommon.utils.HandlerPathHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class Hybrid extends AbsHybrid {
    public static final String SCHEME = "hybrid";

    private final Map<String, BaseUrlHandler> mHandlers = new LinkedHashMap<>();

    public Hybrid(Activity activity, WebView webView) {
        super(activity, webView);
        registerUrlHandler(new ActivityEvent());
        registerUrlHandler(new RefreshEvent());
        registerUrlHandler(new MBack());
        registerUrlHandler(new NetworkEvent());
        registerUrlHandler(new AppLoadingEvent());
        registerUrlHandler(new FileLoadingEvent());
    }

    public void registerUrlHandler(BaseUrlHandler handler) {
        handler.setActivity(mActivity);
        handler.setWebView(mWebView);
        mHandlers.put(handler.getClass().getName(), handler);
    }

    public BaseUrlHandler getHandler(String className) {
        return mHandlers.get(className);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void configWebView(int supportFlag) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new HybridWebViewClient(this, supportFlag));
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public boolean handleUrl(String scheme, String url) {
        if (SCHEME.equals(scheme)) {
            Uri uri = Uri.parse(url);
            BaseUrlHandler handler = mHandlers.get(HandlerPathHelper.getHandlerPackageFromUri(uri));
            if (handler != null) {
                handler.setBaseUrl(mWebView.getUrl());
                HandlerMethodInfo.invoke(handler, HandlerPathHelper.getMehtodNameFromUri(uri), uri, mWebView);
            } else {
                DebugHybrid.log(mWebView, "no handler for " + url);
            }
            return true;
        }
        return Compaign.handleUrl(mActivity, url);
    }

    private ActivityEvent activityEvent() {
        return (ActivityEvent) mHandlers.get(ActivityEvent.class.getName());
    }

    @Override
    public void onResume() {
        activityEvent().onResume();
        for (BaseUrlHandler h : mHandlers.values()) if (!(h instanceof ActivityEvent)) h.onResume();
    }

    @Override
    public void onPause() {
        activityEvent().onPause();
        for (BaseUrlHandler h : mHandlers.values()) if (!(h instanceof ActivityEvent)) h.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!((MBack) mHandlers.get(MBack.class.getName())).onBackPressed()) mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityEvent().onActivityResult(requestCode, resultCode, data);
        for (BaseUrlHandler h : mHandlers.values()) if (!(h instanceof ActivityEvent)) h.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        for (BaseUrlHandler h : mHandlers.values()) h.onDestroy();
        mWebView.destroy();
    }
}
