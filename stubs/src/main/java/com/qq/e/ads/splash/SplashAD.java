package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.NoAd;

/* Stand-in for the Tencent GDT ad SDK (not served): fetchAndShowIn answers "no ad" through onNoAD. */
public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int timeout) {
        this.listener = listener;
    }

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int timeout) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        NoAd.post(listener::onNoAD);
    }
}
