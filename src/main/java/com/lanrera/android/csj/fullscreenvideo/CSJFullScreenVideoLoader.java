/*
 * Turns a full-screen video ad config into an SDK ad slot, starts an asynchronous load and returns
 * a request object at once. That one request object is given to the SDK load call as its listener
 * and also returned to the caller as the AdRequest, so both refer to the same instance.
 */
package com.lanrera.android.csj.fullscreenvideo;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;

/**
 * 穿山甲全屏视频加载器
 *
 */
public class CSJFullScreenVideoLoader implements FullScreenVideoAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        // Throws ClassCastException if the config is not a FullScreenVideoAdConfig.
        return buildRequest((FullScreenVideoAdConfig) adConfig);
    }

    public AdRequest buildRequest(FullScreenVideoAdConfig rewardVideoAdConfig) {
        boolean horizontal = rewardVideoAdConfig.isHorizontal();
        String adSlotId = rewardVideoAdConfig.getAdSlotId();

        // Orientation is 2 when the config is horizontal and 1 otherwise. The accepted express
        // view size is fixed at 1080 by 1920 whatever the config holds.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(1080, 1920)
                .setOrientation(horizontal ? 2 : 1)
                .build();

        final CSJFullScreenVideoRequest fullScreenVideoRequest = new CSJFullScreenVideoRequest(rewardVideoAdConfig);

        TTAdManager adManager = TTAdSdk.getAdManager();
        // The native loader is created from the application context, not from the activity itself.
        TTAdNative adNative = adManager.createAdNative(rewardVideoAdConfig.getActivity().getApplicationContext());
        adNative.loadFullScreenVideoAd(adSlot, fullScreenVideoRequest);

        return fullScreenVideoRequest;
    }
}
