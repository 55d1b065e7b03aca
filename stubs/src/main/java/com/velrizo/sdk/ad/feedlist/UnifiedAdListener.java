package com.velrizo.sdk.ad.feedlist;

import com.velrizo.sdk.ad.AdError;

import java.util.List;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface UnifiedAdListener {
    void onAdLoaded(List<UnifiedAd> ads);
    void onAdError(AdError error);
}
