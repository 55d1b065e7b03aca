package com.velrizo.sdk.ad.splash;

import com.velrizo.sdk.ad.AdError;

import java.util.List;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface SplashAdListener {
    void onAdTick(long millisUntilFinished);
    void onAdDismissed();
    void onAdClicked();
    void onAdExposed();
    void onAdLoaded(List<SplashAd> ads);
    void onAdError(AdError error);
}
