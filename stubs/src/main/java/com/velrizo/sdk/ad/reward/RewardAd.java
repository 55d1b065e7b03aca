package com.velrizo.sdk.ad.reward;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface RewardAd {
    void show();
    Object getAdObject();
    Object getExtraData();
}
