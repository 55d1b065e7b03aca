/*
 * Turns a loaded TTSplashAd into the shared ad-view model and puts the SDK's splash view into the
 * container found in the base view. convert2ZXFeedAdData casts the raw object and wraps its view
 * and origin data. wrapperBaseView then attaches that view, and needAdCorner returns false.
 */
package com.lanrera.android.csj.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;

public class CsjSplashViewCreator extends ZxAdViewCreator {
    public CsjSplashViewCreator(IAdConfig config, TTSplashAd originData) {
        super(config, originData);
    }

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object object) {
        return createAdData((TTSplashAd) object);
    }

    @Override
    public boolean needAdCorner() {
        return false;
    }

    /**
     * 创建zx ad数据
     */
    protected ZxViewAdData createAdData(TTSplashAd splashAd) {
        ZxViewAdData adData = new ZxViewAdData();
        adData.setAdView(splashAd.getSplashView());
        adData.setOriginData(splashAd);
        return adData;
    }

    @Override
    protected View wrapperBaseView(View view, ZxViewAdData adData, AdListener listener, Context context) {
        ViewGroup container = getAdContainer(view);
        // The parent check keeps addView from being called on a view that already has a parent,
        // which Android rejects. When no container is found, the base view comes back without the
        // ad view.
        if (container != null && adData.getAdView().getParent() == null) {
            container.addView(adData.getAdView());
        }
        return view;
    }
}
