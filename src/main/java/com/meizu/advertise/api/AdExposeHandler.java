/*
 * Forwards setAdData and window attach and detach to an AdExposeHandlerProxy built from a view and
 * this handler. onExposed is the only method subclasses can override, since the others are final.
 */
package com.meizu.advertise.api;

import android.view.View;

import com.meizu.advertise.proxy.AdExposeHandlerProxy;

public class AdExposeHandler {

    private AdExposeHandlerProxy proxy;

    public AdExposeHandler(View view) {
        proxy = new AdExposeHandlerProxy(view, this);
    }

    public final void setAdData(AdData data) {
        proxy.setAdData(data);
    }

    public void onExposed() {
        // implement by subclass
    }

    public final void onAttachedToWindow() {
        proxy.onAttachedToWindow();
    }

    public final void onDetachedFromWindow() {
        proxy.onDetachedFromWindow();
    }
}
