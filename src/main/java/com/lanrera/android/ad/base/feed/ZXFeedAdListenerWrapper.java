/*
 * Forwards the two feed-specific callbacks to the listener held by the base wrapper, which is
 * built from an ad config. Each call is silently dropped when that listener is null.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.List;

public class ZXFeedAdListenerWrapper extends AdListenerWrapper<ZXFeedAdListener> implements ZXFeedAdListener {
    public ZXFeedAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewCreated(List<View> views, AdRequest request) {
        // With no listener set, the views are not delivered anywhere and the event is lost.
        if (mListener != null) {
            mListener.onAdViewCreated(views, request);
        }
    }

    @Override
    public void onAdFreeClicked() {
        if (mListener != null) {
            mListener.onAdFreeClicked();
        }
    }
}
