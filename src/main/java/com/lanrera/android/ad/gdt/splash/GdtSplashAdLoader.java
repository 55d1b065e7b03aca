/*
 * Creates a GdtSplashAdRequest, whose constructor builds, fetches and reports the splash ad.
 */
package com.lanrera.android.ad.gdt.splash;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;

public class GdtSplashAdLoader implements SplashAdLoader {

    @Override
    public AdRequest load(IAdConfig config) {
        // The cast throws ClassCastException when the config is not a SplashAdConfig.
        return createRequest((SplashAdConfig) config);
    }

    public AdRequest createRequest(SplashAdConfig config) {
        // The config's listener must be a ZXSplashAdListenerWrapper, or this cast throws.
        return new GdtSplashAdRequest(config, (ZXSplashAdListenerWrapper) config.getListener());
    }

}
