/*
 * Adapts GDT native video callbacks to the SDK's AdListener. Only video start and video completion
 * are reported, as stats events with null properties; every other callback does nothing.
 */
package com.lanrera.android.ad.gdt;

import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;
import com.lanrera.android.ad.base.AdListener;

public class GdtMediaListener implements NativeADMediaListener {
    /**
     * The two reporting callbacks call this without a null check, so it must be non-null.
     */
    private final AdListener listener;

    public GdtMediaListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoInit() {
        //该回调暂未使用
    }

    @Override
    public void onVideoLoading() {
        //该回调暂未使用
    }

    @Override
    public void onVideoReady() {
        //该回调暂未使用

    }

    @Override
    public void onVideoLoaded(int videoDuration) {

    }

    @Override
    public void onVideoStart() {
        listener.onAdStats("ad_video_play_start", null);
    }

    @Override
    public void onVideoPause() {
        //该回调暂未使用
    }

    @Override
    public void onVideoResume() {
        //该回调暂未使用
    }

    @Override
    public void onVideoCompleted() {
        listener.onAdStats("ad_video_play_complete", null);
    }

    @Override
    public void onVideoError(AdError adError) {
        //该回调暂未使用
    }

    @Override
    public void onVideoClicked() {
        //该回调暂未使用
    }

    @Override
    public void onVideoStop() {
        // 该回调暂未使用
    }
}
