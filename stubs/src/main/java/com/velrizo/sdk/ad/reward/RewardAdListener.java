package com.velrizo.sdk.ad.reward;

import com.velrizo.sdk.ad.AdError;

import java.util.List;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface RewardAdListener {
    void onAdShow();
    void onAdClicked();
    void onAdExposed();
    void onReward();
    void onVideoComplete();
    void onAdDismissed();
    void onAdLoaded(List<RewardAd> ads);
    void onAdError(AdError error);
}
