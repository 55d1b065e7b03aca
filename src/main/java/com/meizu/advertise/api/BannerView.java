/*
 * Shows a banner ad by having BaseAdView call one of the two factory hooks below during
 * construction. Each hook builds a BannerViewProxy, passing this view as its container along with
 * either the ad unit id, timeout and listener, or the ad data and listener.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.advertise.proxy.BannerViewProxy;

/**
 * function: 负责banner广告展示
 */
public class BannerView extends BaseAdView<BannerViewProxy> {

    public BannerView(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public BannerView(Context context, String adUnitId, long timeoutMs) {
        super(context, adUnitId, timeoutMs);
    }

    public BannerView(Context context, String adUnitId, AdListener listener) {
        super(context, adUnitId, listener);
    }

    public BannerView(Context context, String adUnitId, long timoutMs, AdListener listener) {
        super(context, adUnitId, timoutMs, listener);
    }

    /**
     * Runs from inside the base constructor before this class's constructor body, so it must not
     * depend on fields of this subclass.
     */
    @Override
    protected BannerViewProxy instanceBaseAdView(Context context, String adUnitId, long timeout, AdListener listener) {
        return new BannerViewProxy(context, this, adUnitId, timeout, listener);
    }

    public BannerView(Context context, AdData data) {
        super(context, data);
    }

    public BannerView(Context context, AdData data, AdListener listener) {
        super(context, data, listener);
    }

    @Override
    protected BannerViewProxy instanceBaseAdView(Context context, AdData data, AdListener listener) {
        return new BannerViewProxy(context, this, data, listener);
    }

}
