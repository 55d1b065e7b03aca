/*
 * Forwards the four splash-specific callbacks to the listener held by the base wrapper, which is
 * built from an ad config. Each call is silently dropped when that listener is null.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;

public class ZXSplashAdListenerWrapper extends AdListenerWrapper<ZXSplashAdListener> implements ZXSplashAdListener {
    public ZXSplashAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdSkip() {
        if (mListener != null) {
            mListener.onAdSkip();
        }
    }

    @Override
    public void onAdTimeOver() {
        if (mListener != null) {
            mListener.onAdTimeOver();
        }
    }

    @Override
    public void onADDismissed() {
        if (mListener != null) {
            mListener.onADDismissed();
        }
    }

    /**
     * The ad id lets the listener tell which of the app's own splash images was tapped.
     */
    @Override
    public void onSelfAdClicked(String adId) {
        if (mListener != null) {
            mListener.onSelfAdClicked(adId);
        }
    }
}
