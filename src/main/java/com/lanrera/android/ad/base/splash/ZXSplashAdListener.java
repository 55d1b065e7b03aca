/*
 * Splash callbacks for skip, time-over, dismissal and taps on self ads.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListener;

public interface ZXSplashAdListener extends AdListener {
    void onAdSkip();

    void onAdTimeOver();

    void onADDismissed();

    void onSelfAdClicked(String adId);
}
