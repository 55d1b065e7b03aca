/*
 * Loads a splash ad into the config's container and relays its events to a
 * ZXSplashAdListenerWrapper. The constructor starts the SDK load right away. Only if a listener
 * exists does it stamp the request time and call onAdRequest. Every callback returns early when
 * the listener is null, which holds when the config has none or after release.
 */
package com.lanrera.android.ad.sl.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.AdClient;
import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.splash.SplashAd;
import com.velrizo.sdk.ad.splash.SplashAdListener;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;

import java.util.List;

/**
 * 开屏广告
 */
class SplashAdRequest implements SplashAdListener, AdRequest {
    /**
     * Null when the config supplies none or after release.
     */
    private ZXSplashAdListenerWrapper listener;

    public SplashAdRequest(SplashAdConfig config) {

        Activity activity = config.getActivity();
        ViewGroup container = config.getContainer();
        listener = (ZXSplashAdListenerWrapper) config.getListener();
        String adSlotId = config.getAdSlotId();

        // Load-only is off and the container is passed, so the request is not limited to loading.
        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity)
                .setPlacementId(adSlotId)
                .setSplashAdContainer(container)//容器
                .setSpalshLoadAdOnly(false)
                .setType(AdType.SPLASH)//广告开屏类型
                .setSplashAdListener(this)//请求广告监听器
                .build());
        // The request time is stamped after the load call has been issued.
        if(listener != null) {
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }

    }

    @Override
    public void release() {
        // Only the listener is dropped, which silences all later callbacks.
        listener = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean nightMode) {

    }

    /**
     * Countdown ticks are ignored.
     */
    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onAdDismissed() {
        if (listener == null) {
            return;
        }
        listener.onADDismissed();
    }

    @Override
    public void onAdClicked() {
        if (listener == null) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdExposed() {
        if (listener == null) {
            return;
        }
        listener.onAdExposed();
        // After the exposure is forwarded, handleAdLocalExposed also runs with the same listener.
        AdListenerWrapper.handleAdLocalExposed(listener);
    }

    @Override
    public void onAdLoaded(List<SplashAd> list) {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // The loaded list is not read, so success is reported whatever its size, even when empty.
        listener.onAdRequestSuccess(this);

    }

    @Override
    public void onAdError(AdError error) {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // A null error is reported with the ZxAdError.UNKNOWN_ERROR code and message.
        if (error == null) {
            listener.onAdRequestError(ZxAdError.UNKNOWN_ERROR.code, ZxAdError.UNKNOWN_ERROR.msg, this);
            return;
        }
        listener.onAdRequestError(error.getCode(), error.getMessage(), this);
    }

}
