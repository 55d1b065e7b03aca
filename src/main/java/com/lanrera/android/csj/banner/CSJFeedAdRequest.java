/*
 * Shows feed ads as a rotating small banner. Each RefreshHandler tick calls loadNextAd. That call
 * either requests a batch of adCount ads, shows the next view already built, or requests a new
 * batch from the next slot id once every view has been shown. Ads become views through
 * CSJNativeBannerViewCreator and reach the listener one at a time.
 */
package com.lanrera.android.csj.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lanrera.android.ad.base.AdLoaderHelper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.base.config.AdCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲 信息流
 */
public class CSJFeedAdRequest implements TTAdNative.FeedAdListener, AdRequest {
    /**
     * views and viewCreators are rebuilt together for each batch. viewIndex is the position in
     * views of the next view to deliver.
     */
    private List<View> views = new ArrayList<>();
    private List<CSJNativeBannerViewCreator> viewCreators = new ArrayList<>();
    private BannerAdConfig config;
    private final Activity activity;
    private TTAdNative adNative;
    private RefreshHandler refreshHandler;
    private int adCount;
    private ZXBannerAdListenerWrapper listener;

    private int viewIndex = 0;

    CSJFeedAdRequest(BannerAdConfig config) {
        this.config = config;
        this.config.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL_CSJ);
        this.listener = (ZXBannerAdListenerWrapper) config.getListener();

        this.listener.getEventBean().adMaterialType = "pic_txt";

        this.activity = this.config.getActivity();
        this.adCount = this.config.getAdCount();

        int interval = this.config.getInterval();
        // The interval is at least 30000. The first tick is posted with no delay, so the first
        // load starts right after construction.
        refreshHandler = new RefreshHandler(this, Math.max(30000, interval));
        refreshHandler.start();
    }

    @Override
    public void onError(int code, String message) {
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        renderFeedAds(ads);
    }

    private void loadFeedAd(String slotId, int count) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(72, 40)
                .setAdCount(count)
                .build();
        // The native loader is created once, on the first request, and reused for later batches.
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        adNative.loadFeedAd(adSlot, this);
        // Each batch records its slot id and request time in the event bean before the request is
        // announced.
        listener.getEventBean().mAdSlotId = slotId;
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.onAdRequest();
    }

    private void renderFeedAds(List<TTFeedAd> ads) {
        // A null list yields zero views and still reports success. loadNextAd then sees no views
        // and requests again at once.
        views.clear();
        viewCreators.clear();
        if (ads != null) {
            for (TTFeedAd ad : ads) {
                CSJNativeBannerViewCreator viewCreator = new CSJNativeBannerViewCreator(config, ad);
                viewCreator.setTheme(config.isNightTheme());
                View view = viewCreator.getView();
                views.add(view);
                viewCreators.add(viewCreator);
            }
        }
        listener.getEventBean().mRequestSuccessAdCount = views.size();
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestSuccess(this);
        // Calling loadNextAd here delivers the first view of a new batch immediately instead of
        // waiting for the next tick.
        loadNextAd();
    }

    private String getNextAdSlotId() {
        // The request count kept for this slot under AdCode.ZX selects the slot id. The same count
        // is stored in the config as its request times.
        ZxAdSlot adSlot = config.getPositionCode().convert2AdSlot();
        int nextPriority = AdLoaderHelper.getInstance().getRequestTimes(adSlot, AdCode.ZX);
        config.setAdRequestTimes(nextPriority);
        return config.getAdSlotId(nextPriority);
    }

    /**
     * With 3 views, view 0 is delivered right after the load and views 1 and 2 on the next ticks.
     * The tick after that finds viewIndex 3, resets it and loads from the next slot id. An empty
     * batch reloads from config.getAdSlotId().
     */
    private void loadNextAd() {
        if (views.isEmpty()) {
            String slotId = config.getAdSlotId();
            loadFeedAd(slotId, adCount);
        } else if (views.size() > viewIndex) {
            notifyViewCreated(views.get(viewIndex));
            viewIndex++;
        } else {
            viewIndex = 0;
            views.clear();
            loadFeedAd(getNextAdSlotId(), adCount);
        }
    }

    private void notifyViewCreated(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        listener.onAdViewCreated(views, this);
    }

    @Override
    public void release() {
        // Only the refresh chain is stopped. Views and creators already built are kept.
        refreshHandler.stop();
    }

    @Override
    public void setTheme(boolean theme) {
        config.setTheme(theme);
        for (CSJNativeBannerViewCreator viewCreator : viewCreators) {
            viewCreator.setTheme(theme);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private static class RefreshHandler extends Handler {
        private WeakReference<CSJFeedAdRequest> owner;
        private int intervalMillis;
        private boolean running;

        RefreshHandler(CSJFeedAdRequest request, int intervalMillis) {
            this.owner = new WeakReference<>(request);
            this.intervalMillis = intervalMillis;
            running = false;
        }

        void start() {
            running = true;
            // Pending ticks are cleared first, so calling start twice does not run two chains.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 0);
        }

        void stop() {
            removeCallbacksAndMessages(null);
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the request be garbage-collected. Once it is, ticks stop
            // rescheduling.
            CSJFeedAdRequest request = owner.get();
            if (request != null && running) {
                request.loadNextAd();
                // The next tick is queued only while the owner exists and the handler is running.
                // stop() ends the chain.
                if (running) {
                    sendEmptyMessageDelayed(0, intervalMillis);
                }
            }
        }
    }
}
