/*
 * Forwards the two banner-specific callbacks to the listener held by the base wrapper, which is
 * built from an ad config. Each call is silently dropped when that listener is null.
 */
package com.lanrera.android.ad.base.banner;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.List;

public class ZXBannerAdListenerWrapper extends AdListenerWrapper<ZXBannerAdListener> implements ZXBannerAdListener {
    public ZXBannerAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewCreated(List<View> views, AdRequest request) {
        // With no listener set, the event is lost rather than queued, so a listener attached later
        // never sees it.
        if (mListener != null) {
            mListener.onAdViewCreated(views, request);
        }
    }

    @Override
    public void onDislikeConfirmClick() {
        if (mListener != null) {
            mListener.onDislikeConfirmClick();
        }
    }
}
