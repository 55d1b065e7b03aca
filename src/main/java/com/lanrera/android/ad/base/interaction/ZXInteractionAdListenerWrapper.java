/*
 * Forwards the created-views callback to the listener held by the base wrapper, which is built
 * from an ad config, and drops it when that listener is null.
 */
package com.lanrera.android.ad.base.interaction;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.List;

public class ZXInteractionAdListenerWrapper extends AdListenerWrapper<ZXInteractionAdListener> implements ZXInteractionAdListener {
    public ZXInteractionAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewCreated(List<View> views, AdRequest request) {
        if (mListener != null) {
            mListener.onAdViewCreated(views, request);
        }
    }
}
