/*
 * Holds one hybrid page's URL handlers in a map keyed by handler key and routes incoming URIs to
 * them by host. addHandler and addEvent first inject the page's activity, web view and base URL,
 * then store the handler. Every insertion path calls onStart before storing, and every removal
 * path, including clear, calls onDestroy. Plain put and remove are redirected through the same
 * hooks.
 */
package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.DebugUtils;
import com.lanrera.android.hybrid.event.EventBase;

import java.util.Collection;
import java.util.HashMap;

public class HandlerRegistry extends HashMap<String, BaseUrlHandler> {

    private static final String TAG = "b";
    private WebView webView;
    private Activity activity;
    private String baseUrl;

    // 通过put/remove进入的处理器同样触发生命周期回调
    @Override
    public BaseUrlHandler put(String key, BaseUrlHandler value) {
        // Sends plain map insertion through putHandler so that onStart still runs.
        return putHandler(key, value);
    }

    @Override
    public BaseUrlHandler remove(Object key) {
        return removeHandler(key);
    }

    public HandlerRegistry(Hybrid hybrid){
       this.activity = hybrid.getActivity();
       this.webView = hybrid.getWebView();
       this.baseUrl = hybrid.getBaseUrl();
    }

    public boolean dispatchUrl(Uri uri){
        // The URI host is the handler key, so a URI whose host equals SystemToolUrlHandler's key
        // reaches that handler; false means nothing matched and the URI went unhandled.
        String key = uri.getHost();
        BaseUrlHandler base = getHandler(key);
        if(base!=null){
            base.handleUrl(uri);
            return true;
        }else{
            DebugUtils.log(TAG,"does not find handler host "+key);
            return false;
        }
    }

    public BaseUrlHandler getHandler(String key){
        BaseUrlHandler base = null;
        // A null or empty key returns null without touching the map.
        if(!TextUtils.isEmpty(key)){
            base = get(key);
        }
        return base;
    }

    public void addHandler(BaseUrlHandler b) {
        if(b!=null) {
            b.setActivity(this.activity);
            // A handler keeps a base URL it already has; only an empty one gets the page's.
            if(TextUtils.isEmpty(b.getBaseUrl())){
                b.setBaseUrl(this.baseUrl);
            }
            b.setWebView(this.webView);
            // Stored under the handler's own key, so a second handler with the same key replaces
            // the first.
            putHandler(b.getHandlerKey(),b);
        }
    }

    public void addEvent(EventBase b) {
        if(b!=null) {
            b.setActivity(this.activity);
            if(TextUtils.isEmpty(b.getBaseUrl())){
                b.setBaseUrl(this.baseUrl);
            }
            b.setWebView(this.webView);
            putHandler(b.getHandlerKey(),b);
        }
    }

    public BaseUrlHandler putHandler(String key, BaseUrlHandler value) {
        if(value!=null){
            // onStart runs before the handler is in the map; the value previously under the key is
            // returned and gets no onDestroy here.
            value.onStart();
        }
        return super.put(key, value);
    }

    public BaseUrlHandler removeHandler(Object key) {
        // onDestroy is called only when something was actually removed.
        BaseUrlHandler value = super.remove(key);
        if(value!=null){
            value.onDestroy();
        }
        return value;
    }

    @Override
    public void clear() {
        Collection<BaseUrlHandler> values = values();
        for(BaseUrlHandler v: values){
            if(v!=null){
                v.onDestroy();
            }
        }
        // The map is emptied only after every handler has been destroyed.
        super.clear();
    }
}
