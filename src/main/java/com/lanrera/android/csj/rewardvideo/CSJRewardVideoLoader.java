/*
 * Builds a reward video ad slot from the config and starts an SDK load, with a new request object
 * as the listener. That object is returned as the AdRequest straight away, and load results arrive
 * later through its callbacks.
 */
package com.lanrera.android.csj.rewardvideo;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

/**
 * 穿山甲激励视频加载器
 *
 */
public class CSJRewardVideoLoader implements RewardVideoAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        // Throws ClassCastException for any config that is not a RewardVideoAdConfig.
        return buildRequest((RewardVideoAdConfig) adConfig);
    }

    public AdRequest buildRequest(RewardVideoAdConfig rewardVideoAdConfig) {
        boolean horizontal = rewardVideoAdConfig.isHorizontal();
        String adSlotId = rewardVideoAdConfig.getAdSlotId();
        // Uses an image accepted size of 1080 by 1920 and an empty user ID. Orientation is 2 for
        // horizontal configs and 1 otherwise.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(horizontal ? 2 : 1)
                .build();

        final CSJRewardVideoRequest rewardVideoRequest = new CSJRewardVideoRequest(rewardVideoAdConfig);

        TTAdManager adManager = TTAdSdk.getAdManager();
        // Unlike the full-screen loader, this one creates the native loader from the activity
        // itself.
        TTAdNative adNative = adManager.createAdNative(rewardVideoAdConfig.getActivity());
        adNative.loadRewardVideoAd(adSlot, rewardVideoRequest);
        return rewardVideoRequest;
    }
}
