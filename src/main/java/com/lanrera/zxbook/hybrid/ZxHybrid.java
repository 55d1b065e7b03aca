/*
 * Builds the app's hybrid WebView bridge on top of Hybrid. configWebView runs the base setup first
 * and then registers this app's URL handlers, its push events and a download listener, so none of
 * these are active until it has been called. The class is also the Stats sink that
 * UsageStatsUrlHandler reports to, and each of those callbacks is passed unchanged to
 * StatTracker2. createExtraView provides StateExtraView to show loading and error states over the
 * page.
 */
package com.lanrera.zxbook.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.hybrid.handler.UsageStatsUrlHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.hybrid.event.CallbackEvent;
import com.lanrera.zxbook.hybrid.event.PartnerWebsiteEvent;
import com.lanrera.zxbook.hybrid.event.RechargeEvent;
import com.lanrera.zxbook.hybrid.event.RewardVideoEvent;
import com.lanrera.zxbook.hybrid.event.ShareEvent;
import com.lanrera.zxbook.hybrid.event.UserEvent;
import com.lanrera.zxbook.hybrid.event.WelfareEvent;
import com.lanrera.zxbook.hybrid.handler.AccountUrlHandler;
import com.lanrera.zxbook.hybrid.handler.BookShelfHandler;
import com.lanrera.zxbook.hybrid.handler.CommonHeaderInfoHandler;
import com.lanrera.zxbook.hybrid.handler.NativeFeatureSupportHandler;
import com.lanrera.zxbook.hybrid.handler.ReaderHandler;
import com.lanrera.zxbook.hybrid.handler.RechargeHandler;
import com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler;
import com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler;
import com.lanrera.zxbook.hybrid.handler.RewardVideoConfigHandler;
import com.lanrera.zxbook.hybrid.handler.ShareUrlHandler;
import com.lanrera.zxbook.hybrid.handler.SigninRefreshHandler;
import com.lanrera.zxbook.hybrid.handler.TaskHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ZXAppInfoUrlHandler;
import com.lanrera.android.hybrid.handler.IntentHandler;

import java.util.Map;

@Keep
public class ZxHybrid extends Hybrid implements UsageStatsUrlHandler.Stats {
    private final static String TAG = "ZxHybrid";

    public ZxHybrid(Activity activity, WebView webView) {
        super(activity, webView);
    }

    /**
     * platformMarker is passed straight to Hybrid. The same kind of value reaches handleUrl.
     */
    public ZxHybrid(Activity activity, String platformMarker, WebView webView) {
        super(activity, platformMarker, webView);
    }

    @Override
    public void configWebView(int height, boolean showNavigationBar, boolean immerse) {
        // The base configuration runs before anything is registered here, so the WebView
        // (mWebView) and the Hybrid state already exist when the handlers and events are added.
        super.configWebView(height, showNavigationBar, immerse);
        registerUrlHandler(new AccountUrlHandler());
        registerUrlHandler(new SigninRefreshHandler());
        // Passing this as the Stats sink means the handler's reports come back through onEvent,
        // onEventValue, onEventRealtime, onPageStart and onPageStop below.
        registerUrlHandler(new UsageStatsUrlHandler(this));
        registerUrlHandler(new CommonHeaderInfoHandler());
        registerUrlHandler(new RewardVideoConfigHandler());
        registerUrlHandler(new ReaderHandler());
        registerUrlHandler(new BookShelfHandler());
        registerUrlHandler(new IntentHandler());
        registerUrlHandler(new ZXAppInfoUrlHandler());
        registerUrlHandler(new TaskHandler());
        registerUrlHandler(new RefreshAwardInfoHandler());
        registerUrlHandler(new ShareUrlHandler());
        registerUrlHandler(new WithdrawalAuthUrlHandler());
        registerUrlHandler(new RedPointUrlHandler());
        registerUrlHandler(new WithdrawalUrlHandler());
        registerUrlHandler(new RechargeHandler());
        // This handler also gets this ZxHybrid instance, unlike the other handlers, which are
        // built with no arguments.
        registerUrlHandler(new NativeFeatureSupportHandler(this));

        // Each event registers itself with its own manager when it is constructed. From then on,
        // native changes such as rewards, recharges, callbacks, partner sites, user changes and
        // shares are pushed to the page.
        registerEvent(new RewardVideoEvent());
        registerEvent(new RechargeEvent());
        registerEvent(new CallbackEvent());
        registerEvent(new WelfareEvent());
        registerEvent(new PartnerWebsiteEvent());
        registerEvent(new UserEvent());
        registerEvent(new ShareEvent());

        // Downloads are not done inside the WebView. Each one is recorded with StatTracker2 and
        // then handed to the system as an ACTION_VIEW intent for the URL, so another app can
        // handle it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.d(TAG, "onDownloadStart() called with: url = [" + url + "], userAgent = [" + userAgent + "], contentDisposition = [" + contentDisposition + "], mimetype = [" + mimetype + "], contentLength = [" + contentLength + "]");
                StatTracker2.trackDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "onDownloadStart() no activity to view url = [" + url + "]");
                }
            }
        });
    }

    @Override
    public boolean handleUrl(String url, String platformMarker) {
        return super.handleUrl(url, platformMarker);
    }

    @Override
    protected HybridExtraView createExtraView(Context context) {
        // The base class calls this to get its extra view, so every ZxHybrid page uses
        // StateExtraView for its loading and error states.
        return new StateExtraView(context);
    }

    @Override
    public void onEvent(String event, String eventName, Map<String, String> params) {
        StatTracker2.trackEvent(event, eventName, params);
    }

    @Override
    public void onEventValue(String event, String eventName, Map<String, String> params, int du) {
        // du is the value attached to the event, and it is passed to StatTracker2 unchanged.
        StatTracker2.trackEventValue(event, eventName, params, du);
    }

    @Override
    public void onEventRealtime(String event, String eventName, Map<String, String> params) {
        StatTracker2.trackRealtimeEvent(event, eventName, params);
    }

    @Override
    public void onPageStart(String pageName) {
        StatTracker2.trackPageStart(pageName);
    }

    @Override
    public void onPageStop(String pageName) {
        StatTracker2.trackPageStop(pageName);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
