package com.velrizo.sdk.ad;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public enum AdType {
    UNKNOWN, BANNER, SPLASH, INTERSTITIAL, INFORMATION_FLOW, REWARD_VIDEO, FULL_SCREEN_VIDEO
}
