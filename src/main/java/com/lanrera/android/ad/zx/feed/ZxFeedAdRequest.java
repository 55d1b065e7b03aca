/*
 * Turns a feed ad result into one view per returned ad, records event data on the listener, then
 * reports success followed by the list of created views. Every created view is kept so that
 * release can free each one after the base request is released.
 */
package com.lanrera.android.ad.zx.feed;

import android.support.annotation.NonNull;
import android.view.View;

import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;
import com.lanrera.android.ad.zx.core.BaseAdRequest;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;

import java.util.ArrayList;
import java.util.List;

public class ZxFeedAdRequest extends BaseAdRequest<FeedAdConfig, ZXFeedAdListenerWrapper> {

    public ZxFeedAdRequest(FeedAdConfig config) {
        super(config);
    }

    @Override
    protected void prepare() {

    }


    /**
     * Holds every view built by renderAds so that release can reach them. Nothing here ever clears
     * it.
     */
    private List<ZxFeedAdView> adViews = new ArrayList<>();

    @Override
    protected void renderAds(@NonNull ApiAdResultBean resultBean) {
        List<View> adViewList = new ArrayList<>();
        for (ApiAdResultBean.ApiFeedAdBean feedAdBean : resultBean.apiAdResultVo) {
            ZxFeedAdView adView = new ZxFeedAdView(config, feedAdBean);
            adViews.add(adView);
            View view = adView.getView();
            adViewList.add(view);
            // This field is overwritten on each pass, so after the loop it holds the last ad's id.
            // With an empty result list it keeps its earlier value.
            listener.getEventBean().mAdId = feedAdBean.adid;
        }
        // Equals the number of returned ads. With an empty result this is zero, yet success and an
        // empty view list are still reported.
        listener.getEventBean().mRequestSuccessAdCount = adViewList.size();
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // Success is sent before onAdViewCreated, so the listener learns of success first and
        // receives the views second.
        listener.onAdRequestSuccess(this);
        listener.onAdViewCreated(adViewList, this);
    }

    @Override
    protected void onAdLoaded(@NonNull ApiAdResultBean resultBean) {

    }

    @Override
    public void release() {
        super.release();
        for (ZxFeedAdView adView : adViews) {
            adView.release();
        }
    }

    @Override
    protected int getAdCount() {
        return config.getAdCount();
    }
}
