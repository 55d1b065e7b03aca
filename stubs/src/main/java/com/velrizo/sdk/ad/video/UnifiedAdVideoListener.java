package com.velrizo.sdk.ad.video;

import com.velrizo.sdk.ad.AdError;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface UnifiedAdVideoListener {
    void onVideoInit();
    void onVideoLoading();
    void onVideoReady();
    void onVideoLoaded(int videoDuration);
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoCompleted();
    void onVideoError(AdError error);
    void onVideoClicked();
    void onVideoStop();
}
