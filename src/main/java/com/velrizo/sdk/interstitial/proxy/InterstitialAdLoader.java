/*
 * Loads a standard interstitial through UnifiedInterstitialAD and turns its lifecycle events into
 * reports and EventListener2 callbacks. requestAd creates the ad with the app and position ids
 * from config and routes the library's listener through a ListenerProxyHandler to the anonymous
 * listener below. It then applies video settings, reports stage 6 and calls loadAD. Each listener
 * event may send an AdReport, then forwards to request.callback only when that callback is an
 * EventListener2.
 */
package com.velrizo.sdk.interstitial.proxy;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.comm.util.AdError;
import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.ad.api.AdSupport;
import com.velrizo.sdk.ad.api.event.EventListener2;
import com.velrizo.sdk.ad.api.settings.AdSettings;
import com.velrizo.sdk.config.AdConfig2;
import com.velrizo.sdk.config.AdFailure;
import com.velrizo.sdk.config.AdParams;
import com.velrizo.sdk.config.AdReport;
import com.velrizo.sdk.config.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告加载器
 */

public class InterstitialAdLoader extends BaseAdapter {

    /**
     * Replaced on every requestAd call.
     */
    private UnifiedInterstitialAD interstitialAd;

    /**
     * Set to true once a load succeeds.
     */
    private boolean ready;
    /**
     * Filled once in the constructor from AdSupport.createExtras.
     */
    private Object[] extras;

    private AtomicBoolean showed = new AtomicBoolean();

    /**
     * Fallback settings for requests without their own: play mode 1, auto-play mode 1 and muted
     * auto-play.
     */
    final AdSettings options;

    public InterstitialAdLoader(AdParams request, AdConfig2 config) {
        super(request, config);
        options = new AdSettings.Builder()
                .setPlayMode(1)
                .setAutoPlayMode(1)
                .setAutoMute(true)
                .build();
        extras = AdSupport.createExtras();
    }

    @Override
    public void requestAd() {

        // The proxy handler passes library events to the listener field declared below.
        ListenerProxyHandler handler = new ListenerProxyHandler(listener);
        // request.activity must be an Activity, or the cast throws ClassCastException.
        interstitialAd = new UnifiedInterstitialAD(
                (Activity) request.activity,
                config.values.get(AdConfig2.ConfigKey.APP_ID), config.values.get(AdConfig2.ConfigKey.POS_ID),
                handler.createListenerProxy());
        AdSettings settings = request.settings;
        // A null request.settings falls back to the defaults; a non-null one is taken as is, with
        // no per-field merge.
        if (settings == null) {
            settings = options;
        }
        VideoOption.Builder videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(settings.getAutoMute())
                .setAutoPlayPolicy(settings.getAutoPlayMode());
        // Mute and auto-play policy are set through VideoOption; play mode is set on its own as
        // the video play policy.
        interstitialAd.setVideoOption(videoOption.build());

        interstitialAd.setVideoPlayPolicy(settings.getPlayMode());

        // The request stage is reported before loadAD, so it is sent whether or not the load
        // succeeds.
        new AdReport(request, config)
                .setStage(6) // request
                .report();

        // Results come back asynchronously through the listener.
        interstitialAd.loadAD();
    }

    /**
     * Each event reads request.callback afresh and forwards only when it implements
     * EventListener2.
     */
    private ListenerProxyHandler.InterstitialListener listener = new ListenerProxyHandler.InterstitialListener() {

        @Override
        public void onReceive() {
            ready = true;

            new AdReport(request, config)
                    .setStage(5) // load success
                    .report();

            // onBatch receives a single-element list containing this loader.
            List<Object> batch = new ArrayList<>();
            batch.add(InterstitialAdLoader.this);
            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onBatch(batch);
            }
        }

        @Override
        public void onNoAd(AdError error) {
            // Load failures go only to reportResult, with the library's code and message; the
            // EventListener2 is not called.
            reportResult(new AdFailure(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onVideoCached() {
            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onOpen();
            }
        }

        // Render outcomes are accepted and ignored.
        @Override
        public void onRenderSuccess() {

        }

        @Override
        public void onRenderFail() {

        }

        @Override
        public void onOpened() {
            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onVisible();
            }
        }

        @Override
        public void onExposure() {
            // The exposure report includes the configured error code, defaulting to "-1".
            new AdReport(request, config)
                    .setStage(4) // exposure
                    .put(AdReport.ReportField.ERROR_CODE, config.reader.read(AdConfig2.ConfigKey.ERROR_CODE, "-1"))
                    .report();

            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onExpose();
            }
        }

        @Override
        public void onClicked() {
            new AdReport(request, config)
                    .setStage(1) // click
                    .report();

            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onTap();
            }
        }

        @Override
        public void onLeftApplication() {
            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onRetry();
            }
        }

        @Override
        public void onClosed() {
            new AdReport(request, config)
                    .setStage(2) // close
                    .report();

            AdCallback callback = request.callback;
            if (callback instanceof EventListener2) {
                ((EventListener2) callback).onFailure();
            }
        }
    };

}
