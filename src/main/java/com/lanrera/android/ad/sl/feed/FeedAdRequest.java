/*
 * Requests a batch of information-flow ads from the ad SDK and reports progress to the config's
 * ZXFeedAdListenerWrapper. The constructor starts the load, then fills the listener's event bean
 * with slot id, requested count, material type and request time before calling onAdRequest. The
 * SDK answers through onAdLoaded or onAdError on this object. Loaded ads each get a view from
 * FeedViewCreator and are kept in ads so onResume and release can reach them. Once release clears
 * the listener, both result callbacks return without reporting.
 */
package com.lanrera.android.ad.sl.feed;

import android.app.Activity;
import android.view.View;

import com.velrizo.sdk.ad.AdClient;
import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告
 */
public class FeedAdRequest implements UnifiedAdListener, AdRequest {
    /**
     * Taken from the config in the constructor and set to null by release; both result callbacks
     * check it before use.
     */
    private ZXFeedAdListenerWrapper listener;
    /**
     * Holds only the ads whose views were built, in arrival order; release destroys them and
     * onResume resumes them.
     */
    private final List<UnifiedAd> ads = new ArrayList<UnifiedAd>();
    private final FeedAdConfig config;


    FeedAdRequest(FeedAdConfig config) {
        this.config = config;
        Activity activity = config.getActivity();
        String adSlotId = config.getAdSlotId();

        // Video plays muted, with no progress bar, no user control and no detail page, and a cover
        // image is requested.
        UnifiedVideoOptions videoOptions = new UnifiedVideoOptions.Builder()
                .setAutoPlayMuted(true)
                .setNeedProgressBar(false)
                .setEnableUserControl(false)
                .setEnableDetailPage(false)
                .setDetailPageMuted(true)
                .setNeedCoverImage(true)
                .setAutoPlayPolicy(1)
                .build();

        // This object is the SDK's listener, so the outcome comes back through onAdLoaded or
        // onAdError.
        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity)
                .setPlacementId(adSlotId)
                .setAdCount(config.getAdCount())
                .setType(AdType.INFORMATION_FLOW)
                .setUnifiedAdListener(this)
                .setVideoOptions(videoOptions)
                .build());
        // Throws ClassCastException if the config's listener is not a ZXFeedAdListenerWrapper.
        this.listener = (ZXFeedAdListenerWrapper) config.getListener();
        this.listener.getEventBean().mAdSlotId = adSlotId;
        this.listener.getEventBean().mRequestAdCount = config.getAdCount();
        this.listener.getEventBean().adMaterialType = "pic_txt";
        this.listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        this.listener.onAdRequest();
    }

    @Override
    public void release() {
        // Clearing the listener first makes any later SDK result callback return early.
        listener = null;
        for (UnifiedAd ad : ads) {
            ad.destroy();
        }
    }


    @Override
    public void onResume() {
        for (UnifiedAd ad : ads) {
            ad.resume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setTheme(boolean nightMode) {

    }

    @Override
    public void onAdLoaded(List<UnifiedAd> list) {
        // Results that arrive after release are dropped.
        if (listener == null) {
            return;
        }
        if (list == null) {
            return;
        }
        // For example, asking for 3 ads and receiving 2 records 2 here next to mRequestAdCount of
        // 3.
        listener.getEventBean().mRequestSuccessAdCount = list.size();
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // Success is reported before views are built, so the listener gets onAdRequestSuccess and
        // then onAdViewCreated for the same request.
        listener.onAdRequestSuccess(this);
        List<View> views = buildViews(list);
        listener.onAdViewCreated(views, this);
    }

    /**
     * Builds one view per ad in list order and records each ad; an empty list yields an empty view
     * list, which is still passed to onAdViewCreated.
     */
    private List<View> buildViews(List<UnifiedAd> list) {
        List<View> views = new ArrayList<>();
        if (!list.isEmpty()) {
            for (UnifiedAd ad : list) {
                views.add(new FeedViewCreator(config, ad).getView());
                ads.add(ad);
            }
        }
        return views;
    }

    @Override
    public void onAdError(AdError error) {
        if (listener == null) {
            return;
        }

        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // A null error is reported with the ZxAdError.UNKNOWN_ERROR code and message.
        if (error == null) {
            listener.onAdRequestError(ZxAdError.UNKNOWN_ERROR.code, ZxAdError.UNKNOWN_ERROR.msg, this);
            return;
        }
        listener.onAdRequestError(error.getCode(), error.getMessage(), this);
    }
}
