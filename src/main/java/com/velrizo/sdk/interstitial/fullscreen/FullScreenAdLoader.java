/*
 * Loads a full-screen interstitial through UnifiedInterstitialAD and turns its lifecycle events
 * into reports and playback callbacks. requestAd builds the ad object with the app and position
 * ids from config and wires it to the anonymous listener below through a ListenerProxyHandler. It
 * then applies video settings, reports the request stage and starts loading. Library events reach
 * the listener through that proxy. Each event may send an AdReport, then calls request.callback
 * only when that callback is a PlaybackListener, so other callback types get no playback events.
 */
package com.velrizo.sdk.interstitial.fullscreen;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.comm.util.AdError;
import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.ad.api.playback.PlaybackListener;
import com.velrizo.sdk.ad.api.settings.AdSettings;
import com.velrizo.sdk.config.AdConfig2;
import com.velrizo.sdk.config.AdFailure;
import com.velrizo.sdk.config.AdParams;
import com.velrizo.sdk.config.AdReport;
import com.velrizo.sdk.config.BaseAdapter;
import com.velrizo.sdk.interstitial.proxy.ListenerProxyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FullScreenAdLoader extends BaseAdapter {

    /**
     * Replaced on every requestAd call, so the loader only holds the most recent ad object.
     */
    private UnifiedInterstitialAD interstitialAd;

    /**
     * Set to true when a load succeeds.
     */
    private boolean ready;
    private AtomicBoolean showed = new AtomicBoolean();

    /**
     * Fallback used when the request carries no settings: play mode 1, auto-play mode 1 and muted
     * auto-play.
     */
    final AdSettings options;

    public FullScreenAdLoader(AdParams request, AdConfig2 config) {
        super(request, config);
        options = new AdSettings.Builder()
                .setPlayMode(1)
                .setAutoPlayMode(1)
                .setAutoMute(true)
                .build();
    }

    @Override
    public void requestAd() {
        // The handler forwards the library's listener calls to the listener field declared below.
        ListenerProxyHandler handler = new ListenerProxyHandler(listener);
        // request.activity must be an Activity, or this cast throws ClassCastException.
        interstitialAd = new UnifiedInterstitialAD(
                (Activity) request.activity,
                config.values.get(AdConfig2.ConfigKey.APP_ID),
                config.values.get(AdConfig2.ConfigKey.POS_ID),
                handler.createListenerProxy()
        );
        AdSettings settings = request.settings;
        // A non-null request.settings is used whole; its fields are not merged with the defaults.
        if (settings == null) {
            settings = options;
        }
        VideoOption.Builder videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(settings.getAutoMute())
                .setAutoPlayPolicy(settings.getAutoPlayMode());
        // Muting and auto-play policy go into the VideoOption, while play mode is applied
        // separately as the video play policy.
        interstitialAd.setVideoOption(videoOption.build());
        interstitialAd.setVideoPlayPolicy(settings.getPlayMode());

        // Stage 6 is reported before loading starts, so it is sent even when the load later fails.
        new AdReport(request, config)
                .setStage(6) // request
                .report();

        // Loading is asynchronous; success or failure arrives later through the listener.
        interstitialAd.loadFullScreenAD();
    }

    /**
     * Receives the events that ListenerProxyHandler dispatches by name. Each event reads
     * request.callback afresh and uses it only if it is a PlaybackListener.
     */
    private ListenerProxyHandler.InterstitialListener listener = new ListenerProxyHandler.InterstitialListener() {

        @Override
        public void onReceive() {
            ready = true;

            new AdReport(request, config)
                    .setStage(5) // load success
                    .report();

            // A single-element list holding this loader is what the callback receives in onQueue.
            List<Object> batch = new ArrayList<>();
            batch.add(FullScreenAdLoader.this);
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onQueue(batch);
            }
        }

        @Override
        public void onNoAd(AdError error) {
            // A failed load goes only to reportResult, with the library's error code and message;
            // no PlaybackListener method is called.
            reportResult(new AdFailure(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onVideoCached() {
            // Play
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onPlay();
            }
        }

        // Render results are accepted but ignored.
        @Override
        public void onRenderSuccess() {

        }

        @Override
        public void onRenderFail() {

        }

        @Override
        public void onOpened() {
            // Resume
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onResume();
            }
        }

        @Override
        public void onExposure() {
            // The exposure report carries the configured error code, or "-1" when none is read
            // from config.
            new AdReport(request, config)
                    .setStage(4) // exposure
                    .put(AdReport.ReportField.ERROR_CODE, config.reader.read(AdConfig2.ConfigKey.ERROR_CODE, "-1"))
                    .report();

            //Complete
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onComplete();
            }
        }

        @Override
        public void onClicked() {
            new AdReport(request, config)
                    .setStage(1) // click
                    .report();

            // Pause
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onPause();
            }
        }

        @Override
        public void onLeftApplication() {

            // Unmute
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onUnmute();
            }
        }

        @Override
        public void onClosed() {
            new AdReport(request, config)
                    .setStage(2) // close
                    .report();

            // Mute
            AdCallback callback = request.callback;
            if (callback instanceof PlaybackListener) {
                ((PlaybackListener) callback).onMute();
            }
        }
    };

}
