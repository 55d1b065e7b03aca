/*
 * Receives the SDK's load callbacks and per-ad event callbacks for one banner request and forwards
 * them to the config's ZXBannerAdListenerWrapper. On load it builds one GdtBannerAdViewCreator per
 * ad, keeps each ad and each creator, and hands all the views to the listener in a single call.
 * release destroys the kept ads, and setTheme restyles the kept creators.
 */
package com.lanrera.android.ad.gdt.banner;

import android.view.View;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class GdtBannerAdRequest implements NativeADEventListener, NativeADUnifiedListener, AdRequest {
    private final BannerAdConfig config;
    private NativeUnifiedADData adData;
    private final List<NativeUnifiedADData> adDataList = new ArrayList<>();
    private ZXBannerAdListenerWrapper listener;
    /**
     * Creators are kept so that setTheme can restyle views that already exist.
     */
    private ArrayList<GdtBannerAdViewCreator> viewCreators = new ArrayList<>();

    GdtBannerAdRequest(BannerAdConfig config) {
        this.config = config;
        // This is set before any creator is built; GdtFeedAdViewCreator's constructor may
        // overwrite it for some position codes.
        this.config.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL);
        listener = (ZXBannerAdListenerWrapper) config.getListener();
    }

    @Override
    public void release() {
        for (NativeUnifiedADData ad : adDataList) {
            ad.destroy();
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

    @Override
    public void setTheme(boolean nightTheme) {
        // Stored on the config too, so creators built later read the same theme through
        // config.isNightTheme().
        config.setTheme(nightTheme);
        for (GdtBannerAdViewCreator viewCreator : viewCreators) {
            viewCreator.setTheme(nightTheme);
        }
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // With a destroyed activity no views are built, the listener hears nothing, and the loaded
        // ads are not kept, so release never destroys them.
        if (config.getActivity().isDestroyed()) {
            return;
        }
        // Success is reported before any view is built; onAdViewCreated follows once the loop
        // finishes, with one view per ad in list order.
        listener.onAdRequestSuccess(this);
        List<View> viewList = new ArrayList<>();
        for (NativeUnifiedADData ad : list) {
            GdtBannerAdViewCreator adViewCreator = new GdtBannerAdViewCreator(config, ad);
            adViewCreator.setTheme(config.isNightTheme());
            viewList.add(adViewCreator.getView());
            // adData ends up as the last ad in the list, and onResume acts on that one alone;
            // release destroys every ad in the list.
            adData = ad;
            adDataList.add(ad);
            adData.setNativeAdEventListener(this);
            viewCreators.add(adViewCreator);
        }
        listener.onAdViewCreated(viewList, this);
    }

    @Override
    public void onADClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onADError(AdError adError) {
        // A null error is replaced by a fixed code and message, so the listener always gets both
        // values.
        if (adError == null) {
            adError = new AdError(-3015, "gdt_unknown_error");
        }

        // Response time is stamped only on this path; onNoAD reports its error without setting it.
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
