/*
 * Routes the page's calls to native code and passes the screen's lifecycle to the page.
 * configWebView applies the base settings and, unless supportFlag is 0, registers the built-in
 * handlers and events in the registry. handleUrl lets only URLs whose scheme matches the given
 * marker reach the registry. Resume, pause and activity results go to the activity event, and the
 * back key goes to the back event before the screen is closed.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lanrera.android.hybrid.event.ActivityEvent;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.hybrid.event.MBack;
import com.lanrera.android.hybrid.event.NetworkEvent;
import com.lanrera.android.hybrid.event.RefreshEvent;
import com.lanrera.android.hybrid.handler.ActionBarUrlHandler;
import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.handler.CommonUIUrlHandler;
import com.lanrera.android.hybrid.handler.DebugUrlHandler;
import com.lanrera.android.hybrid.handler.DeviceInfoUrlHandler;
import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.handler.NetworkStatusUrlHandler;
import com.lanrera.android.hybrid.handler.SdkInfoUrlHandler;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.handler.base.HandlerRegistry;

/**
 * The web bridge: the page calls native code by loading {@code <marker>://<handler key>/<method>?
 * <parameters>&callback=<function>}; the handler registered under that key runs the method and
 * answers the function.
 */
public class Hybrid extends AbsHybrid {
    private final HandlerRegistry registry;
    private final ActivityEvent activityEvent = new ActivityEvent();
    private final MBack back = new MBack();
    private final RefreshEvent refreshEvent = new RefreshEvent();

    public Hybrid(Activity activity, WebView webView) {
        // A null marker makes the base class use "hybrid".
        this(activity, null, webView);
    }

    public Hybrid(Activity activity, String platformMarker, WebView webView) {
        super(activity, webView, platformMarker);
        // The registry is built after super, so it gets a Hybrid whose activity, WebView and
        // marker are already set.
        registry = new HandlerRegistry(this);
    }

    @Override
    public void configWebView(int supportFlag, boolean enableCache, boolean enableCustomUserAgent) {
        super.configWebView(supportFlag, enableCache, enableCustomUserAgent);
        // With flag 0 the settings still apply, but nothing is registered and hasHandler stays
        // false for the built-in keys.
        if (supportFlag == 0) {
            return;
        }
        registerUrlHandler(new ActionBarUrlHandler());
        registerUrlHandler(new AppInfoUrlHandler());
        registerUrlHandler(new CommonUIUrlHandler());
        registerUrlHandler(new DebugUrlHandler());
        registerUrlHandler(new DeviceInfoUrlHandler());
        registerUrlHandler(new NetworkStatusUrlHandler());
        registerUrlHandler(new SdkInfoUrlHandler());
        registerUrlHandler(new IntentHandler());
        // These three are kept in fields so the lifecycle and back methods can reach them; the
        // network event is not.
        registerEvent(activityEvent);
        registerEvent(back);
        registerEvent(refreshEvent);
        registerEvent(new NetworkEvent());
    }

    public void registerUrlHandler(BaseUrlHandler handler) {
        registry.addHandler(handler);
    }

    public void registerEvent(EventBase event) {
        registry.addEvent(event);
    }

    public boolean hasHandler(String key) {
        return registry.getHandler(key) != null;
    }

    public RefreshEvent getRefreshEvent() {
        return refreshEvent;
    }

    @Override
    public boolean handleUrl(String url, String platformMarker) {
        Uri uri = Uri.parse(url);
        return platformMarker != null && platformMarker.equals(uri.getScheme()) && registry.dispatchUrl(uri);
    }

    @Override
    public void onResume() {
        // The activity event gets these calls even if configWebView never registered it.
        activityEvent.onResume();
    }

    @Override
    public void onPause() {
        activityEvent.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityEvent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Unlike the base class, the WebView's history is not walked here; if the back event does
        // not take the key, the screen closes.
        if (!back.onBackPressed()) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        registry.clear();
    }
}
