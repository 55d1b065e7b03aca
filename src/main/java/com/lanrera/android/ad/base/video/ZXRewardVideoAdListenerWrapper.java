/*
 * Forwards the five reward-video callbacks to the listener held by the base wrapper, which is
 * built from an ad config. Each call is silently dropped when that listener is null.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;

public class ZXRewardVideoAdListenerWrapper extends AdListenerWrapper<ZXRewardVideoAdListener> implements ZXRewardVideoAdListener {
    public ZXRewardVideoAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onVideoComplete() {
        if (mListener != null) {
            mListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (mListener != null) {
            mListener.onVideoError();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // The verify flag, amount and name are passed through unchanged; whether to grant the
        // reward is the listener's decision.
        if (mListener != null) {
            mListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }
    }

    @Override
    public void onAdSkip() {
        if (mListener != null) {
            mListener.onAdSkip();
        }
    }

    @Override
    public void onAdClose() {
        if (mListener != null) {
            mListener.onAdClose();
        }
    }
}
