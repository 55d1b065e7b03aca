/*
 * Loads one reward video ad and shows it as soon as it arrives, relaying events to a
 * ZXRewardVideoAdListenerWrapper. The constructor stamps the request time and the video material
 * type and fires onAdRequest before calling loadAd. Clicks, exposure, reward, completion and
 * dismissal go straight to the listener. release, pause, resume and theme changes do nothing.
 */
package com.lanrera.android.ad.sl.reward;

import android.app.Activity;

import com.velrizo.sdk.ad.AdClient;
import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.reward.RewardAd;
import com.velrizo.sdk.ad.reward.RewardAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;

import java.util.List;

/**
 * 激励广告
 */
public class RewardVideoAdRequest  implements RewardAdListener, AdRequest {
    /**
     * Final and never cleared, so every SDK callback reaches it for the life of this object.
     */
    private final ZXRewardVideoAdListenerWrapper listener;
    private final Activity activity;
    private RewardVideoAdConfig config;

    RewardVideoAdRequest(RewardVideoAdConfig config) {
        listener = (ZXRewardVideoAdListenerWrapper) config.getListener();
        activity = config.getActivity();
        this.config = config;
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.getEventBean().adMaterialType = "video";
        listener.onAdRequest();
        loadAd();
    }

    /**
     * Requests in load-only mode with muted autoplay; the result arrives in onAdLoaded or
     * onAdError.
     */
    private void loadAd(){
        String adSlotId = config.getAdSlotId();

        final UnifiedVideoOptions videoOptions = new UnifiedVideoOptions.Builder()
                .setAutoPlayMuted(true)
                .build();

        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity)
                .setType(AdType.REWARD_VIDEO)
                .setPlacementId(adSlotId)
                .setRewardListener(this)
                .setAdLoadOnly(true)
                .setVideoOptions(videoOptions)
                .build());
    }

    @Override
    public void release() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean nightMode) {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdExposed() {
        listener.onAdExposed();
        // After the exposure is forwarded, handleAdLocalExposed also runs with the same listener.
        AdListenerWrapper.handleAdLocalExposed(listener);
    }

    @Override
    public void onReward() {
        // Each reward callback is reported as verified, with the fixed arguments 0 and an empty
        // string.
        listener.onRewardVerify(true, 0, "");
    }

    @Override
    public void onVideoComplete() {
        listener.onVideoComplete();
    }

    @Override
    public void onAdDismissed() {
        listener.onAdClose();
    }

    @Override
    public void onAdLoaded(List<RewardAd> list) {
        // If the activity is already destroyed, the result is dropped with neither a success nor
        // an error report.
        if(activity.isDestroyed()) {
            return;
        }
        // Only the first ad is shown and any others are ignored; a null or empty list is reported
        // as ZxAdError.NO_AD.
        if(list != null && list.size() > 0) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestSuccess(this);
            RewardAd rewardAd = list.get(0);
            rewardAd.show();
        } else {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(ZxAdError.NO_AD.code, ZxAdError.NO_AD.msg, this);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // The response time is stamped before the SDK's code and message are passed on.
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(adError.getCode(), adError.getMessage(), this);
    }
}
