/*
 * AdListenerWrapper typed to FloatAdListener, passing the config to its base; it adds no behaviour
 * of its own.
 */
package com.lanrera.android.ad.base.floating;

import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;

public class FloatAdListenerWrapper extends AdListenerWrapper<FloatAdListener> implements FloatAdListener {
    public FloatAdListenerWrapper(@NonNull IAdConfig config) {
        super(config);
    }
}
