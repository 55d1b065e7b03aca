/*
 * Starts a reward-video ad load through the ad SDK's RewardVideoAD and hands back the
 * GdtRewardVideoAdRequest, which is also the SDK's callback listener, so the caller can release it
 * later.
 */
package com.lanrera.android.ad.gdt.rewardvideo;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

public class GdtRewardVideoAdLoader implements RewardVideoAdLoader {

    @Override
    public AdRequest load(IAdConfig config) {
        // The cast throws ClassCastException when the config passed in is not a
        // RewardVideoAdConfig.
        return createRequest((RewardVideoAdConfig) config);
    }

    public AdRequest createRequest(RewardVideoAdConfig config) {
        // The request is built first because the SDK ad needs it as its listener at construction.
        GdtRewardVideoAdRequest listener = new GdtRewardVideoAdRequest(config);
        RewardVideoAD rewardVideoAd = new RewardVideoAD(config.getContext(), config.getAdSlotId(), listener, false);
        // This must happen before loadAD, because onADLoad reads the stored ad and treats a null
        // one as a video error instead of showing it.
        listener.setRewardVideoAd(rewardVideoAd);
        rewardVideoAd.loadAD();
        return listener;
    }
}
