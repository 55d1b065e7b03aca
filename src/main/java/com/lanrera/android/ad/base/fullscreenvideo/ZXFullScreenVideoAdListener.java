/*
 * Full-screen video callbacks: the loaded ad and its cached ad, each shown later through
 * showVideoAd with an Activity, then close, completion and skip events.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.app.Activity;

import com.lanrera.android.ad.base.AdListener;

public interface ZXFullScreenVideoAdListener extends AdListener {
    /** A loaded full-screen video, shown on demand. */
    interface ZXFullScreenVideoAd {
        void showVideoAd(Activity activity);
    }

    void onVideoLoad(ZXFullScreenVideoAd ad);

    void onVideoAdCached(ZXFullScreenVideoAd ad);

    void onVideoAdClose();

    void onVideoComplete();

    void onVideoSkipped();
}
