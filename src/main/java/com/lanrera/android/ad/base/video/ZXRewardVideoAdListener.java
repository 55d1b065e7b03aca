/*
 * Reward video callbacks: completion, error, the reward check with amount and name, skip and
 * close.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.AdListener;

public interface ZXRewardVideoAdListener extends AdListener {
    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onAdSkip();

    void onAdClose();
}
