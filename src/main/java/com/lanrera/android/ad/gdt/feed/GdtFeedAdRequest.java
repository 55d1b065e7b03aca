/*
 * Receives the SDK callbacks for one feed request and forwards them to the config's
 * ZXFeedAdListenerWrapper. When ads load, it builds a view for each one through
 * GdtFeedAdViewCreator, passing on the full-screen video flag. Every ad is kept so release can
 * destroy it, and only the last ad is kept for onResume. Unlike the banner request it keeps no
 * creators, so theme changes have no effect here.
 */
package com.lanrera.android.ad.gdt.feed;

import android.view.View;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class GdtFeedAdRequest implements NativeADEventListener, NativeADUnifiedListener, AdRequest {
    private final FeedAdConfig config;
    private NativeUnifiedADData adData;
    private final List<NativeUnifiedADData> adDataList = new ArrayList<>();
    private ZXFeedAdListenerWrapper listener;
    private boolean fullScreenVideo;

    GdtFeedAdRequest(FeedAdConfig config, boolean fullScreenVideo) {
        this.config = config;
        this.fullScreenVideo = fullScreenVideo;
        listener = (ZXFeedAdListenerWrapper) config.getListener();
    }

    @Override
    public void release() {
        // adData is destroyed first, and the loop skips it by identity, so within one call no ad
        // is destroyed twice.
        if (adData != null) {
            adData.destroy();
        }
        for (NativeUnifiedADData ad : adDataList) {
            if (ad != adData) {
                ad.destroy();
            }
        }
        adDataList.clear();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (adData != null) {
            adData.resume();
        }
    }

    /**
     * Left empty, so views keep the styling they were built with.
     */
    @Override
    public void setTheme(boolean nightTheme) {

    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // With a destroyed activity no views are built, the listener is not called, and the ads
        // are not kept for release.
        if (config.getActivity().isDestroyed()) {
            return;
        }
        listener.onAdRequestSuccess(this);
        List<View> viewList = new ArrayList<>();
        for (NativeUnifiedADData ad : list) {
            // The flag decides between the full-screen and the normal video feed type for some
            // position codes; creators are not kept.
            viewList.add(new GdtFeedAdViewCreator(config, ad, fullScreenVideo).getView());
            // Every ad is kept for release; only the last one is kept for onResume.
            adDataList.add(ad);
            adData = ad;
            adData.setNativeAdEventListener(this);
        }
        listener.onAdViewCreated(viewList, this);
    }

    @Override
    public void onADClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onADError(AdError adError) {
        // A null error is replaced by a fixed code and message before reporting.
        if (adError == null) {
            adError = new AdError(-3015, "gdt_unknown_error");
        }

        // Response time is stamped only here, not in onNoAD.
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(adError.getErrorCode(), adError.getErrorMsg(), this);
    }

    @Override
    public void onADExposed() {
        listener.onAdExposed();
    }

    @Override
    public void onADStatusChanged() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Without an error object the listener gets code 0 and the message "no ad".
        if (adError == null) {
            listener.onAdRequestError(0, "no ad", this);
        } else {
            listener.onAdRequestError(adError.getErrorCode(), adError.getErrorMsg(), this);
        }
    }
}
