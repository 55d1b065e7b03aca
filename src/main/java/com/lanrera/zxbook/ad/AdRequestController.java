/*
 * Tracks at most one current and one pending AdRequest, and releases each request it drops. A new
 * request is first stored as pending, and promotePendingRequest then replaces the current one.
 * Lifecycle calls go to the current request or, if there is none, to the pending one.
 */
package com.lanrera.zxbook.ad;

import com.lanrera.android.ad.base.AdRequest;

public class AdRequestController {
    private AdRequest currentRequest;
    private AdRequest pendingRequest;

    public void setPendingRequest(AdRequest pendingRequest) {
        releasePending();
        this.pendingRequest = pendingRequest;
    }

    /**
     * The old current request is released first. A pending request wins over the argument, so the
     * argument becomes current only when nothing is pending.
     */
    public void promotePendingRequest(AdRequest currentRequest) {
        releaseCurrent();
        if (pendingRequest != null) {
            this.currentRequest = pendingRequest;
            pendingRequest = null;
        } else {
            this.currentRequest = currentRequest;
        }
    }

    /**
     * Releases whatever request is pending; the argument is not compared with it.
     */
    public void discardPending(AdRequest pending) {
        releasePending();
    }

    public void resume() {
        // Only one request gets each lifecycle call, and the pending one is reached only while no
        // current request exists.
        if (currentRequest != null) {
            currentRequest.onResume();
        } else if (pendingRequest != null) {
            pendingRequest.onResume();
        }
    }

    public void pause() {
        if (currentRequest != null) {
            currentRequest.onPause();
        } else if (pendingRequest != null) {
            pendingRequest.onPause();
        }
    }

    public void setTheme(boolean hasExposure) {
        if (currentRequest != null){
            currentRequest.setTheme(hasExposure);
        }
    }

    public void releaseAll() {
        releasePending();
        releaseCurrent();
    }

    private void releaseCurrent() {
        if (currentRequest != null) {
            currentRequest.release();
            currentRequest = null;
        }
    }

    private void releasePending() {
        if (pendingRequest != null) {
            pendingRequest.release();
            pendingRequest = null;
        }
    }
}
