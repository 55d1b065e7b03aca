/*
 * Adapts one full-screen video request of the ad SDK to the app's listener. Creating it reports
 * the request at once, and the SDK's load and error callbacks are then passed on. After release
 * the listener is dropped and any later callback is ignored.
 */
package com.lanrera.android.csj.fullscreenvideo;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;

/**
 * One full-screen video request to the ByteDance network: the loaded video goes to the listener
 * wrapped for the app; an error ends the request.
 */
public class CSJFullScreenVideoRequest implements TTAdNative.FullScreenVideoAdListener, AdRequest {
    private ZXFullScreenVideoAdListener listener;

    public CSJFullScreenVideoRequest(FullScreenVideoAdConfig config) {
        // The config's listener must be a ZXFullScreenVideoAdListener or this cast throws; a null
        // listener is allowed and silences every callback.
        this.listener = (ZXFullScreenVideoAdListener) config.getListener();
        if (listener != null) {
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onAdRequestError(code, message, this);
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        if (listener != null) {
            // Success of the request is reported before the wrapped video is handed over, in that
            // order.
            listener.onAdRequestSuccess(this);
            listener.onVideoLoad(new CSJFullScreenVideoAdWrapper(ad));
        }
    }

    @Override
    public void onFullScreenVideoCached() {
    }

    @Override
    public void release() {
        // A video that loads after this is neither reported nor wrapped.
        listener = null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setTheme(boolean isDarkTheme) {
    }
}
