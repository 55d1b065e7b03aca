package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.ads.NoAd;

/* Stand-in for the Tencent GDT ad SDK (not served): loadAD answers "no ad" through onError. */
public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(listener::onError);
    }

    /** Never reached: no ad is ever loaded. */
    public void showAD() {
        throw new IllegalStateException("no ad loaded");
    }

    public boolean hasShown() {
        return false;
    }

    public long getExpireTimestamp() {
        return 0;
    }
}
