/*
 * Adapts a velrizo UnifiedAd to the shared view-creation base class. convert2ZXFeedAdData copies
 * title, description, one image, the icon and the ad itself into a ZxViewAdData. The base class
 * builds a view from that data. wrapperBaseView then binds the view to the ad so the SDK tracks
 * it. The SDK's exposure, click and error events are forwarded to the given AdListener.
 */
package com.lanrera.android.ad.sl.banner;

import android.content.Context;
import android.view.View;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * banner view creator
 */
public class SlBannerViewCreator extends ZxAdViewCreator {

    public SlBannerViewCreator(IAdConfig config, UnifiedAd unifiedAd) {
        super(config, unifiedAd);
    }

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object data) {
        // Data must be a UnifiedAd; the cast throws otherwise.
        UnifiedAd ad = (UnifiedAd) data;
        return toViewAdData(ad);
    }

    /**
     * convert to {@link ZxViewAdData}
     */
    protected ZxViewAdData toViewAdData(UnifiedAd data) {
        ZxViewAdData viewAdData = new ZxViewAdData();
        viewAdData.setTitle(data.getTitle());
        viewAdData.setDesc(data.getDesc());

        List<String> imageList = new ArrayList<>();
        // The image list always holds exactly one entry, the ad's image URL, even if that URL is
        // null.
        imageList.add(data.getImageUrl());
        viewAdData.setImageList(imageList);
        // The ad's icon URL serves as the ad mark.
        viewAdData.setAdMarkUrl(data.getIconUrl());
        // Keeping the SDK ad as origin data lets wrapperBaseView recover it for binding.
        viewAdData.setOriginData(data);
        return viewAdData;
    }

    @Override
    protected View wrapperBaseView(View view, ZxViewAdData viewAdData, final AdListener listener, Context applicationContext) {
        UnifiedAd unifiedAd = (UnifiedAd) viewAdData.getOriginData();
        List<View> clickableViews = new ArrayList<>();
        // The whole view is the single clickable area, so a tap anywhere counts as an ad click.
        clickableViews.add(view);
        UnifiedAd.AdEventListener adEventListener = new UnifiedAd.AdEventListener() {
            @Override
            public void onAdExposed() {
                listener.onAdExposed();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdError(AdError adError) {
                // Bind-time errors reach the listener with a null request, since there is no
                // request object at this point.
                listener.onAdRequestError(adError.getCode(), adError.getMessage(), null);
            }
        };
        // Returns the view produced by the SDK binding, not the input view, so callers must use
        // the returned view.
        View baseView = unifiedAd.bindAdToView(mAdConfig.getContext(), view, null, clickableViews, null, adEventListener);
        unifiedAd.show();// sl 需要主动调用show
        return baseView;
    }
}
