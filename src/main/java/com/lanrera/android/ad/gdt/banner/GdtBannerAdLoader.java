/*
 * Starts a native-unified ad load for a banner slot and returns the request object that will
 * receive the SDK's callbacks. loadBanner builds the GdtBannerAdRequest first, because
 * NativeUnifiedAD takes it as its listener. It then sets the video limits and calls loadData. Only
 * after that does it record the request stats on the config's listener wrapper.
 */
package com.lanrera.android.ad.gdt.banner;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.base.stats.EventBean;

public class GdtBannerAdLoader implements BannerAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // The cast throws ClassCastException if the config is not a BannerAdConfig.
        return loadBanner((BannerAdConfig) config);
    }

    public AdRequest loadBanner(BannerAdConfig config) {

        final Activity activity = config.getActivity();
        final String adSlotId = config.getAdSlotId();
        GdtBannerAdRequest adRequest = new GdtBannerAdRequest(config);


        NativeUnifiedAD ad = new NativeUnifiedAD(activity, adSlotId, adRequest);
        ad.setVideoPlayPolicy(2);
        ad.setVideoADContainerRender(1);
        ad.setMaxVideoDuration(60);
        ad.setMinVideoDuration(5);
        ad.loadData(config.getAdCount());
        notifyAdRequest(config);
        return adRequest;
    }

    /**
     * Fills the EventBean held by the listener wrapper with slot, requested count, material type
     * and request time, then calls onAdRequest; the cast fails unless the listener is a
     * ZXBannerAdListenerWrapper.
     */
    private void notifyAdRequest(BannerAdConfig config) {
        ZXBannerAdListenerWrapper listenerWrapper = (ZXBannerAdListenerWrapper) config.getListener();
        EventBean eventBean = listenerWrapper.getEventBean();
        eventBean.mAdSlotId = config.getAdSlotId();
        eventBean.mRequestAdCount = config.getAdCount();
        eventBean.adMaterialType = "pic_txt";
        eventBean.adSdkRequestTime = System.currentTimeMillis();
        listenerWrapper.onAdRequest();
    }

}
