/*
 * Bridges one reward video load to the app's listener wrapper. The constructor reports the
 * request, the SDK load callbacks report the outcome, and a successful load shows the ad at once
 * on the stored activity. The same object then receives the ad's interaction and download
 * callbacks: it forwards interaction events and ignores download events. After release clears the
 * listener and activity, every forwarding callback returns early, including the load-success path,
 * so an ad that loads late is neither reported nor shown.
 */
package com.lanrera.android.csj.rewardvideo;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;

/**
 * 激励视频广告请求
 */
public class CSJRewardVideoRequest implements TTAdNative.RewardVideoAdListener, TTAppDownloadListener, TTRewardVideoAd.RewardAdInteractionListener, AdRequest {
    private ZXRewardVideoAdListenerWrapper adListener;
    private Activity activity;

    CSJRewardVideoRequest(RewardVideoAdConfig rewardVideoAdConfig) {
        // The cast assumes the config's listener is a ZXRewardVideoAdListenerWrapper. A null
        // listener passes the cast and turns off all reporting for this request.
        this.adListener = (ZXRewardVideoAdListenerWrapper) rewardVideoAdConfig.getListener();
        this.activity = rewardVideoAdConfig.getActivity();
        if (adListener != null) {
            // The request time is stamped before onAdRequest, so the event already carries it when
            // reported. It pairs with adSdkResponseTime, which the load callbacks set.
            adListener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            adListener.getEventBean().adMaterialType = "video";
            adListener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (adListener == null) {
            return;
        }
        adListener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        adListener.onAdRequestError(code, message, this);
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
        if (adListener == null) {
            return;
        }
        // The response time is stamped before success is reported, the same as on the error path.
        adListener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        adListener.onAdRequestSuccess(this);
        // Both listeners are attached before showRewardVideoAd, so show and later interaction
        // events reach this object.
        ad.setRewardAdInteractionListener(this);
        ad.setDownloadListener(this);
        ad.showRewardVideoAd(activity);
    }

    @Override
    public void onRewardVideoCached() {

    }

    @Override
    public void setTheme(boolean nightMode) {

    }

    @Override
    public void onAdShow() {
        if (adListener == null) {
            return;
        }
        adListener.onAdExposed();
        // Besides the listener's own exposure callback, the shared AdListenerWrapper helper is
        // also told about the exposure.
        AdListenerWrapper.handleAdLocalExposed(adListener);
    }

    @Override
    public void onAdVideoBarClick() {
        if (adListener == null) {
            return;
        }
        adListener.onAdClicked();
    }

    @Override
    public void onAdClose() {
        if (adListener == null) {
            return;
        }
        adListener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        if (adListener == null) {
            return;
        }
        adListener.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        if (adListener == null) {
            return;
        }
        adListener.onVideoError();
    }

    @Override
    public void onRewardVerify(boolean result, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        if (adListener == null) {
            return;
        }
        // Only the verify result, amount and name are passed on; the SDK's errorCode and errorMsg
        // are dropped.
        adListener.onRewardVerify(result, rewardAmount, rewardName);
    }

    @Override
    public void onSkippedVideo() {
        if (adListener == null) {
            return;
        }
        adListener.onAdSkip();
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    }

    @Override
    public void onInstalled(String fileName, String appName) {
    }

    @Override
    public void onIdle() {
    }

    /**
     * {@link #onResume()} {@link #onPause()} 都没有具体实现。
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Drops the listener and activity references, so any later SDK callback does nothing.
     */
    @Override
    public void release() {
        adListener = null;
        activity = null;
    }
}
