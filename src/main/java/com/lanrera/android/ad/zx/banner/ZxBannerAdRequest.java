/*
 * Runs a banner that rotates through fetched ads on a timer. `prepare` starts a `RefreshHandler`
 * whose first tick runs on the next looper pass and then repeats every interval. Each tick calls
 * `refresh`, which does one of three things: fetches when it holds no views, hands the next
 * unshown view to the listener, or, once all views are shown, clears them and fetches from the
 * next slot id. `renderAds`, called by the base class after a successful fetch, rebuilds the item
 * views and reports success. It then shows the first view at once and only afterwards releases the
 * previous batch.
 */
package com.lanrera.android.ad.zx.banner;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.lanrera.android.ad.base.AdLoaderHelper;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.zx.core.BaseAdRequest;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZxBannerAdRequest extends BaseAdRequest<BannerAdConfig, ZXBannerAdListenerWrapper> {
    //每次请求的广告条数
    private int adCount;

    /**
     * Views of the current batch in display order. `viewIndex` points at the next one to show.
     */
    private List<View> views = new ArrayList<>();
    private List<ZxBannerItemView> bannerViews = new ArrayList<>();
    private int viewIndex = 0;
    /**
     * `prepare` runs inside the superclass constructor, before this class's field initializers.
     * `adCount` and `refreshHandler` keep their values only because they have no initializers, and
     * `prepare` must not touch `views` or `bannerViews`, which are still null then.
     */
    private RefreshHandler refreshHandler;

    ZxBannerAdRequest(BannerAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void prepare() {
        adCount = config.getAdCount();
        // The interval is never under 30 seconds: a configured 10000 ms becomes 30000, while 45000
        // stays 45000. The no-argument `Handler` binds to the calling thread's `Looper`, so ticks
        // run on the thread that created this request.
        refreshHandler = new RefreshHandler(this,
                Math.max(30000, config.getInterval()));
        refreshHandler.start();
    }

    @Override
    protected int getAdCount() {
        return adCount;
    }

    @Override
    protected void onAdLoaded(@NonNull ApiAdResultBean adResultVo) {
    }

    @Override
    protected void renderAds(@NonNull ApiAdResultBean adResultVo) {
        // The old item views are kept in a copy so they can be released only after the new batch
        // has been handed to the listener.
        views.clear();
        List<ZxBannerItemView> oldBannerViews = new ArrayList<>(bannerViews);
        bannerViews.clear();
        for (ApiAdResultBean.ApiFeedAdBean nativeAd : adResultVo.apiAdResultVo) {
            ZxBannerItemView bannerItemView = new ZxBannerItemView(config, nativeAd);
            views.add(bannerItemView.getView());
            bannerViews.add(bannerItemView);
            bannerItemView.setTheme(config.isNightTheme());
            // The loop overwrites `mAdId` each time, so the event bean ends up holding the id of
            // the last ad in the batch.
            listener.getEventBean().mAdId = nativeAd.adid;
        }
        listener.getEventBean().mRequestSuccessAdCount = views.size();
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestSuccess(this);
        // Shows the first new view immediately instead of waiting a full interval. `viewIndex` is
        // 0 here, because it starts at 0 and is reset to 0 before each refetch.
        refresh();
        for (ZxBannerItemView itemView : oldBannerViews) {
            itemView.release();
        }
        oldBannerViews.clear();
    }

    /**
     * Left empty so the base constructor does not fetch. The first fetch comes from the handler's
     * first tick, which finds `views` empty.
     */
    @Override
    protected void requestAd() {
    }

    /**
     * Clears provider and ad id fields so the event bean does not carry values from the previous
     * batch. It disposes any in-flight fetch so a late response cannot render over the new one.
     * `adIndex` is sent to the API as the request-times value.
     */
    private void startRequest(String slotId, int adIndex) {
        int adCount = getAdCount();
        listener.getEventBean().mRequestAdCount = adCount;
        listener.getEventBean().mAdSlotId = slotId;
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.getEventBean().mApiProviderCode = null;
        listener.getEventBean().mApiProviderId = null;
        listener.getEventBean().mAdId = null;
        listener.onAdRequest();
        if (disposable != null) {
            disposable.dispose();
        }
        fetchAd(listener.getEventBean().adRequestId, listener.getEventBean().adStrategyId, listener.getEventBean().adStage
                ,slotId, adIndex, adCount);
    }

    /**
     * Looks up how many times this position has been requested for this ad source, stores that
     * count in the config, and picks the slot id for that count.
     */
    private String nextSlotId() {
        ZxAdSlot adSlot = config.getPositionCode().convert2AdSlot();
        int adRequestTimes = AdLoaderHelper.getInstance().getRequestTimes(adSlot, AdCode.ZX);
        config.setAdRequestTimes(adRequestTimes);
        return config.getAdSlotId(adRequestTimes);
    }

    /**
     * With a batch of three views: `renderAds` shows view 0, the next ticks show views 1 and 2
     * (`viewIndex` reaches 3), and the tick after that refetches. If a fetch fails, `views` stays
     * empty and the next tick simply fetches again.
     */
    private void refresh() {
        if (views.isEmpty()) {
            startRequest(config.getAdSlotId(), config.getAdRequestTimes());
            return;
        }
        if (views.size() > viewIndex) {
            View view = views.get(viewIndex);
            notifyAdView(view);
            viewIndex++;
        } else {
            //全部展示过，重新请求下一批
            viewIndex = 0;
            views.clear();
            // Java evaluates arguments left to right, so `nextSlotId()` updates the config's
            // request times before `getAdRequestTimes()` reads it.
            startRequest(nextSlotId(), config.getAdRequestTimes());
        }
    }

    private void notifyAdView(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        listener.onAdViewCreated(views, this);
    }

    @Override
    public void release() {
        super.release();
        // `super.release()` has already set `listener` to null. Stopping the handler keeps further
        // ticks from reaching `refresh`, which uses the listener.
        refreshHandler.stop();
        releaseViews();
    }

    private void releaseViews() {
        for (ZxBannerItemView itemView : bannerViews) {
            itemView.release();
        }
        bannerViews.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setTheme(boolean isNightTheme) {
        super.setTheme(isNightTheme);
        // Stored in the config because `renderAds` reads `config.isNightTheme()` when building
        // later batches. Existing items are updated directly below.
        config.setTheme(isNightTheme);
        for (ZxBannerItemView itemView : bannerViews) {
            itemView.setTheme(isNightTheme);
        }
    }

    private static class RefreshHandler extends Handler {
        private int intervalMs;
        /**
         * A weak reference, so pending messages do not keep a released request alive. If the
         * request has been collected, no new message is posted and the chain ends.
         */
        private WeakReference<ZxBannerAdRequest> requestRef;
        private boolean running;

        RefreshHandler(ZxBannerAdRequest request, int intervalMs) {
            this.requestRef = new WeakReference<>(request);
            this.intervalMs = intervalMs;
            this.running = false;
        }

        void start() {
            running = true;
            // Clears pending messages first, so calling `start` twice does not run two refresh
            // chains at once.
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
            ZxBannerAdRequest request = requestRef.get();
            if (request != null) {
                request.refresh();
                // The reschedule happens after `refresh` and only while running, so a `stop()`
                // issued during `refresh` ends the cycle.
                if (running) {
                    sendEmptyMessageDelayed(0, intervalMs);
                }
            }
        }
    }
}
