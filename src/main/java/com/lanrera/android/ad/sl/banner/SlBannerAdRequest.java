/*
 * Loads one information-flow ad from the velrizo SDK and reports it as a small banner. The
 * constructor issues the request at once and registers this object as the SDK listener. onAdLoaded
 * and onAdError stamp response times on the listener's event bean and report the outcome. On
 * success the ad is kept and turned into a view through SlBannerViewCreator, and that view is
 * passed to the listener. release and onResume act only after an ad has arrived.
 */
package com.lanrera.android.ad.sl.banner;

import android.view.View;

import com.velrizo.sdk.ad.AdClient;
import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class SlBannerAdRequest implements UnifiedAdListener, AdRequest {

    private final BannerAdConfig config;
    private final ZXBannerAdListenerWrapper listener;
    private SlBannerViewCreator viewCreator;
    private UnifiedAd unifiedAd;

    SlBannerAdRequest(BannerAdConfig config) {
        this.config = config;
        // Fixes the view type on the shared config before any view is built from it.
        this.config.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL);
        // The config's listener must be a ZXBannerAdListenerWrapper, or this cast throws.
        this.listener = (ZXBannerAdListenerWrapper) config.getListener();
        // Requests exactly one ad for the config's slot id; onAdLoaded uses only the first result
        // anyway.
        requestAd(this.config.getAdSlotId(), 1);
    }

    /**
     * Slot id, material type and request time go on the event bean before onAdRequest fires, so
     * the listener sees them with that event.
     */
    private void requestAd(String adId, int adCount) {
        listener.getEventBean().mAdSlotId = adId;
        listener.getEventBean().adMaterialType = "pic_txt";
        // 开始请求时间
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.onAdRequest();
        AdClient.loadAd(AdClient.makeAdRequestBuilder(config.getActivity())
                .setPlacementId(adId)
                .setAdCount(adCount)
                .setType(AdType.INFORMATION_FLOW)
                .setUnifiedAdListener(this)
                .build());
    }

    @Override
    public void release() {
        // unifiedAd stays null until an ad loads, so calling release or onResume earlier does
        // nothing.
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
    }


    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (unifiedAd != null) {
            unifiedAd.resume();
        }
    }


    @Override
    public void setTheme(boolean isNightMode) {
        // Storing the theme on the config lets a view built later pick it up in handleAd. An
        // existing creator is updated directly.
        config.setTheme(isNightMode);
        if (viewCreator != null) {
            viewCreator.setTheme(isNightMode);
        }
    }

    @Override
    public void onAdLoaded(List<UnifiedAd> adList) {
        // If the activity is already destroyed, the result is dropped and the listener gets no
        // callback at all.
        if (config.getActivity().isDestroyed()) {//ad activity is destroyed
            return;
        }
        if (adList != null && !adList.isEmpty()) {
            UnifiedAd ad = adList.get(0);
            handleAd(ad);
        } else {
            // A null or empty list is reported as NO_AD, with the response time still recorded.
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(ZxAdError.NO_AD.code, ZxAdError.NO_AD.msg, this);
        }
    }

    private void handleAd(UnifiedAd ad) {
        this.unifiedAd = ad;
        this.viewCreator = new SlBannerViewCreator(this.config, ad);
        this.viewCreator.setTheme(this.config.isNightTheme());
        View baseView = this.viewCreator.getView();
        // Tags the view with its ad, so the view's tag gives back the ad.
        baseView.setTag(ad);

        listener.getEventBean().mRequestSuccessAdCount = 1;
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // Success is reported before onAdViewCreated, so listeners see the success event before
        // the view.
        listener.onAdRequestSuccess(this);
        List<View> creatViews = new ArrayList<>();
        creatViews.add(baseView);
        listener.onAdViewCreated(creatViews, this);
    }

    @Override
    public void onAdError(AdError adError) {
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        int errorCode;
        String errorMessage;
        // A null SDK error is mapped to UNKNOWN_ERROR, so the listener always receives a code and
        // message.
        if (adError == null) {
            errorCode = ZxAdError.UNKNOWN_ERROR.code;
            errorMessage = ZxAdError.UNKNOWN_ERROR.msg;
        } else {
            errorCode = adError.getCode();
            errorMessage = adError.getMessage();
        }
        listener.onAdRequestError(errorCode, errorMessage, this);
    }


}
