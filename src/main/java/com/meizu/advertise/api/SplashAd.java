/*
 * Splash ad view built on BaseAdView typed with SplashAdProxy. The constructors only pass their
 * arguments up, and the two instanceBaseAdView overrides build the SplashAdProxy for the slot-id
 * and AdData forms.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.advertise.proxy.SplashAdProxy;

public class SplashAd extends BaseAdView<SplashAdProxy> {

    public SplashAd(Context context, String slotId) {
        super(context, slotId);
    }

    public SplashAd(Context context, String slotId, long loadMaxTimeout) {
        super(context, slotId, loadMaxTimeout);
    }

    public SplashAd(Context context, String slotId, AdListener adListener) {
        super(context, slotId, adListener);
    }

    public SplashAd(Context context, String slotId, long loadMaxTimeout, AdListener adListener) {
        super(context, slotId, loadMaxTimeout, adListener);
    }

    public SplashAd(Context context, String slotId, SplashAdListener splashAdListener) {
        super(context, slotId, splashAdListener);
    }

    public SplashAd(Context context, AdData ad) {
        super(context, ad);
    }

    public SplashAd(Context context, AdData ad, AdListener adListener) {
        super(context, ad, adListener);
    }

    public SplashAd(Context context, AdData ad, SplashAdListener splashAdListener) {
        super(context, ad, splashAdListener);
    }

    @Override
    protected SplashAdProxy instanceBaseAdView(Context context, String slotId, long loadMaxTimeout, AdListener adListener) {
        // Hands the proxy this view as well as the given arguments, where Interstitial passes null
        // in that position.
        return new SplashAdProxy(context, this, slotId, loadMaxTimeout, adListener);
    }

    @Override
    protected SplashAdProxy instanceBaseAdView(Context context, AdData ad, AdListener adListener) {
        return new SplashAdProxy(context, this, ad, adListener);
    }

    public void skip() {
        // Forwards to mAdView, the base class's SplashAdProxy-typed field.
        mAdView.skip();
    }
}
