/*
 * Turns a generic ad config into a splash ad request: load casts it to SplashAdConfig, and
 * createRequest builds a SplashAdRequest, which starts loading at once.
 */
package com.lanrera.android.ad.sl.splash;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;

public class SplashAdLoaderImpl implements SplashAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        SplashAdConfig splashAdConfig = (SplashAdConfig)config;
        return createRequest(splashAdConfig);
    }


    public AdRequest createRequest(SplashAdConfig config) {
        return new SplashAdRequest(config);
    }

}
