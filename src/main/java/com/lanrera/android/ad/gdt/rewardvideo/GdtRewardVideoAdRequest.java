/*
 * Turns reward-video SDK callbacks into calls on a ZXRewardVideoAdListenerWrapper, stamping slot
 * id, request time, material type and response time on its event bean along the way. The
 * constructor reports the request at once; onADLoad then shows the ad straight away unless it has
 * already been shown or is within a second of expiring. Success is reported from onADShow, and
 * exposure, reward, click, completion, close and errors are passed on as they arrive. release
 * drops the listener, so any callback after it does nothing; the SDK ad reference is kept.
 */
package com.lanrera.android.ad.gdt.rewardvideo;

import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;

public class GdtRewardVideoAdRequest implements RewardVideoADListener, AdRequest {
    /**
     * Null when the config carries no listener or after release; every callback checks it before
     * use.
     */
    ZXRewardVideoAdListenerWrapper listener;
    private RewardVideoAD rewardVideoAd;

    public GdtRewardVideoAdRequest(RewardVideoAdConfig config) {
        // A listener of any other type makes this cast throw ClassCastException.
        this.listener = (ZXRewardVideoAdListenerWrapper) config.getListener();
        if (listener != null) {
            listener.getEventBean().mAdSlotId = config.getAdSlotId();
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.getEventBean().adMaterialType = "video";
            listener.onAdRequest();
        }
    }

    @Override
    public void onADLoad() {
        // 已展示或即将过期的广告不再播放
        if (rewardVideoAd == null || rewardVideoAd.hasShown() || SystemClock.elapsedRealtime() >= (rewardVideoAd.getExpireTimestamp() - 1000)) {
            if (listener != null) {
                // This path reports onVideoError only; no request error or success is sent.
                listener.onVideoError();
            }
            return;
        }
        rewardVideoAd.showAD();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        if (listener != null) {
            // The response time is stamped when the ad shows, not when it loads, and success is
            // reported at the same point.
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestSuccess(this);
        }
    }

    @Override
    public void onADExpose() {
        if (listener != null) {
            listener.onAdExposed();
            // The wrapper hears about the exposure first, then the shared local-exposure handling
            // runs for the same listener.
            AdListenerWrapper.handleAdLocalExposed(listener);
        }
    }

    @Override
    public void onReward() {
        if (listener != null) {
            // The SDK callback carries no reward details here, so the reward is always reported as
            // verified with amount 0 and name "unknown".
            listener.onRewardVerify(true, 0, "unknown");
        }
    }

    @Override
    public void onADClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onADClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onError(AdError adError) {
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            // A null error is swapped for a fixed code and message so the wrapper always gets
            // values to report.
            if (adError == null) {
                adError = new AdError(-3015, "gdt_unknown_error");
            }
            listener.onAdRequestError(adError.getErrorCode(), adError.getErrorMsg(), this);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean useDarkTheme) {

    }

    @Override
    public void release() {
        // Only the listener is cleared; the stored SDK ad is left as is.
        listener = null;
    }

    /**
     * Set by the loader after construction and before loadAD.
     */
    public void setRewardVideoAd(RewardVideoAD rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }
}
