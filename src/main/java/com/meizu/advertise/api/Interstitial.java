/*
 * Wraps an InterstitialProxy built in the constructor from either a slot id or an AdData, and
 * forwards show, dismiss and release to it.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.advertise.proxy.InterstitialProxy;

public class Interstitial {

    private InterstitialProxy proxy;

    public Interstitial(Context context, String slotId) {
        this(context, slotId, null);
    }

    public Interstitial(Context context, AdData ad) {
        this(context, ad, null);
    }

    public Interstitial(Context context, String slotId, AdListener adListener) {
        // Without a timeout, -1 is passed as loadMaxTimeout; constructors without a listener pass
        // null.
        this(context, slotId, -1, adListener);
    }

    public Interstitial(Context context, String slotId, long loadMaxTimeout, AdListener adListener) {
        // The second InterstitialProxy argument is null in both constructors, whereas SplashAd
        // passes itself to its proxy.
        proxy = new InterstitialProxy(context, null, slotId, loadMaxTimeout, adListener);
    }

    public Interstitial(Context context, AdData ad, AdListener adListener) {
        proxy = new InterstitialProxy(context, null, ad, adListener);
    }

    public void show() {
        proxy.show();
    }

    public void dismiss() {
        proxy.dismiss();
    }

    public void release() {
        proxy.release();
    }
}
