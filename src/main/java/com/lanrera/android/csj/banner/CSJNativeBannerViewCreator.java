/*
 * Adapts one feed ad to the shared ZxAdViewCreator. convert2ZXFeedAdData copies the title,
 * description, valid image URLs, button text and the ad itself into a ZxViewAdData. bindData
 * registers the created view with the SDK so that creative clicks and impressions reach the
 * AdListener.
 */
package com.lanrera.android.csj.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class CSJNativeBannerViewCreator extends ZxAdViewCreator {

    @Override
    protected void bindData(View view, Object data, AdListener listener) {
        // The data object must be a TTFeedAd; both overrides cast it without checking.
        registerInteraction(view, (TTFeedAd) data, listener);
    }

    @Override
    @NonNull
    protected ZxViewAdData convert2ZXFeedAdData(Object nativeAd) {
        return toViewAdData((TTFeedAd) nativeAd);
    }

    CSJNativeBannerViewCreator(IAdConfig config, TTFeedAd nativeAd) {
        super(config, nativeAd);
    }

    @NonNull
    protected ZxViewAdData toViewAdData(TTFeedAd ad) {
        ZxViewAdData data = new ZxViewAdData();
        data.setTitle(ad.getTitle());
        data.setDesc(ad.getDescription());
        List<TTImage> tmfImageList = ad.getImageList();
        // Null or invalid images are skipped. A null or empty image list leaves the data's image
        // list unset.
        if (tmfImageList != null && !tmfImageList.isEmpty()) {
            List<String> imageList = new ArrayList<>();
            for (int i = 0; i < tmfImageList.size(); i++) {
                TTImage image = tmfImageList.get(i);
                if (image != null && image.isValid()) {
                    imageList.add(image.getImageUrl());
                }
            }
            data.setImageList(imageList);
        }

        data.setOriginData(ad);

        data.setButtonText(ad.getButtonText());

        return data;
    }

    /**
     * The whole view serves as both the clickable area and the creative area. It must be a
     * ViewGroup for the cast below.
     */
    protected void registerInteraction(View view, TTFeedAd tmfNativeAd, AdListener listener) {
        //可以被点击的view
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);

        //创意区域
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(view);

        tmfNativeAd.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                // A plain click is only logged. Only a creative click is reported to the listener
                // as onAdClicked.
                Logger.d("ZxAdLogger", "CSJNativeBannerViewCreator call ad click");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                if (nativeAd != null) {
                    Logger.d("ZxAdLogger", "CSJNativeBannerViewCreator 广告" + nativeAd.getTitle() + "的创意按钮被点击");
                }
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                listener.onAdExposed();
            }
        });
        // 4: download interaction type
        if (tmfNativeAd.getInteractionType() == 4) {
            // The download activity is set only when the config's context is an Activity; any
            // other context skips it.
            if (mAdConfig.getContext() instanceof Activity) {
                tmfNativeAd.setActivityForDownloadApp((Activity) mAdConfig.getContext());
            }
        }
    }
}
