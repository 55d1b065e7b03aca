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

    public ZxFeedAdRequest(FeedAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void onRequestStart() {

    }


    /**
     * Every view built is kept here so that release can free each of them.
     */
    private List<ZxFeedAdView> adViews = new ArrayList<>();

    @Override
    protected void onAdResponse(@NonNull ApiAdResultBean resultBean) {
        List<View> adViewList = new ArrayList<>();
        for (ApiAdResultBean.ApiFeedAdBean feedAdBean : resultBean.apiAdResultVo) {
            ZxFeedAdView adView = new ZxFeedAdView(adConfig, feedAdBean);
            adViews.add(adView);
            View view = adView.getView();
            adViewList.add(view);
            // Each pass overwrites the id, so the event keeps only the last ad's id.
            adListener.getEventBean().mAdId = feedAdBean.adid;
        }
        // This counts the views actually built, not the number asked for through getAdCount.
        adListener.getEventBean().mRequestSuccessAdCount = adViewList.size();
        adListener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // Success is reported before the views are handed over. An empty result list still reports
        // success, with a count of zero.
        adListener.onAdRequestSuccess(this);
        adListener.onAdViewCreated(adViewList, this);
    }

    @Override
    protected void onResponseStart(@NonNull ApiAdResultBean resultBean) {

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
        return adConfig.getAdCount();
    }
}
