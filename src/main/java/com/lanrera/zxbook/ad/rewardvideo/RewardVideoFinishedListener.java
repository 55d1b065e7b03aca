/*
 * Callback that receives a finished reward video's award info and outcome flags.
 */
package com.lanrera.zxbook.ad.rewardvideo;

public interface RewardVideoFinishedListener {
    void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean rewardVerified, boolean rewardFailed);
}
