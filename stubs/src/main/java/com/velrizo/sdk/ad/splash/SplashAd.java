package com.velrizo.sdk.ad.splash;

import android.view.ViewGroup;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface SplashAd {
    long getAdExpireTimestamp();
    Object getExtraData();
    void show();
    void showInContainer(ViewGroup container);
}
