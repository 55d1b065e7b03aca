/*
 * Bridges a skip view's skip and time-over events to a splash listener, following each with
 * onADDismissed so the listener closes the ad on either path.
 */
package com.lanrera.android.ad.base.splash.self;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;

/**
 * The app's own first-screen ad on show: skipping it or letting it run out ends it.
 */
public class ZXSelfSplashAdRequest implements AdRequest, SkipView.OnSkipListener, SkipView.OnTimeOverListener {
    private ZXSplashAdListener listener;

    public ZXSelfSplashAdRequest(ZXSplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSkip() {
        if (listener != null) {
            listener.onAdSkip();
            // Dismissal always comes after the skip event, so the listener can record the skip
            // before tearing the ad down.
            listener.onADDismissed();
        }
    }

    @Override
    public void onTimeOver() {
        if (listener != null) {
            listener.onAdTimeOver();
            listener.onADDismissed();
        }
    }

    @Override
    public void release() {
        // After release, later skip or time-over events reach no one and nothing is dismissed
        // twice.
        listener = null;
    }

    /**
     * This ad needs no lifecycle or theme handling, so these hooks do nothing.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setTheme(boolean isDarkTheme) {
    }
}
