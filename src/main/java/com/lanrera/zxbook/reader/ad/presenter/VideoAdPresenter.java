/*
 * Wraps a loaded full-screen video ad behind AdPresenter; show plays it in the given activity and
 * cancel does nothing.
 */
package com.lanrera.zxbook.reader.ad.presenter;

import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;

class VideoAdPresenter implements AdPresenter {
    private final ZXFullScreenVideoAdListener.ZXFullScreenVideoAd ad;

    VideoAdPresenter(ZXFullScreenVideoAdListener.ZXFullScreenVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void show(FragmentActivity context) {
        ad.showVideoAd(context);
    }

    @Override
    public void cancel() {

    }
}
