/*
 * Loads splash ads by casting the generic config to a SplashAdConfig and returning a new splash
 * request for it; any other config class makes the cast throw ClassCastException.
 */
package com.lanrera.android.ad.zx.splash;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;

public class ZxSplashAdLoader implements SplashAdLoader {
    @Override
    public AdRequest load(IAdConfig adConfig) {
        return createRequest((SplashAdConfig) adConfig);
    }

    public ZxSplashAdRequest createRequest(SplashAdConfig adConfig) {
        return new ZxSplashAdRequest(adConfig);
    }
}
