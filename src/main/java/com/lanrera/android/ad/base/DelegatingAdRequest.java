/*
 * Wraps an AdRequest and passes lifecycle, theme and release calls to whatever request it holds at
 * the time, while reload swaps in a new request built from a config.
 */
package com.lanrera.android.ad.base;

/**
 * 可以被代理同时又能实现ad的复用
 */
public final class DelegatingAdRequest implements AdRequest {
    private AdRequest delegate;
    private boolean released;

    public DelegatingAdRequest(AdRequest delegate) {
        this.delegate = delegate;
    }


    @Override
    public void release() {
        released = true;
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }

    }

    @Override
    public void setTheme(boolean isDarkTheme) {
        if (delegate != null) {
            delegate.setTheme(isDarkTheme);
        }
    }

    public final void reload(IAdConfig adConfig) {
        // Once release has run, reload does nothing, so a released wrapper never starts another
        // load.
        if (released) {
            return;
        }
        // The current request is released before its reference is overwritten, since nothing else
        // here keeps hold of it.
        if (delegate != null) {
            delegate.release();
        }
        delegate = AdLoader.doLoad(adConfig, true);
    }
}
