/*
 * Wraps a loaded full-screen video ad from the ad SDK in the app's own ad interface, so callers
 * can show it on an activity.
 */
package com.lanrera.android.csj.fullscreenvideo;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;
import com.lanrera.android.logger.Logger;

/**
 * 全屏视频广告封装类
 *
 */
class CSJFullScreenVideoAdWrapper implements ZXFullScreenVideoAdListener.ZXFullScreenVideoAd {
    private final TTFullScreenVideoAd ttVideoAd;

    CSJFullScreenVideoAdWrapper(TTFullScreenVideoAd ttVideoAd) {
        this.ttVideoAd = ttVideoAd;
    }

    @Override
    public void showVideoAd(Activity activity) {
        // Any exception from the SDK show call is logged and swallowed, so showing never throws to
        // the caller.
        try {
            ttVideoAd.showFullScreenVideoAd(activity);
        } catch (Exception e) {
            Logger.e("ZxAdLogger", "showVideoAd exception:" +e.getMessage());
        }

    }
}
