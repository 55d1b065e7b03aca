package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public interface RewardVideoADListener {
    void onADLoad();
    void onVideoCached();
    void onADShow();
    void onADExpose();
    void onReward();
    void onADClick();
    void onVideoComplete();
    void onADClose();
    void onError(AdError error);
}
