package com.lanrera.android.ad.base;

import android.view.View;

/**
 * Reports an ad view as exposed the first time it is attached to a window.
 */
public class AdViewAttachStateHelper implements View.OnAttachStateChangeListener {
    private final View view;
    private AdListener listener;
    private boolean exposed;

    public AdViewAttachStateHelper(View view, AdListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void listen() {
        view.addOnAttachStateChangeListener(this);
        if (view.isAttachedToWindow()) {
            onViewAttachedToWindow(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!exposed && listener != null) {
            exposed = true;
            listener.onAdExposed();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    public void release() {
        view.removeOnAttachStateChangeListener(this);
        listener = null;
    }
}
