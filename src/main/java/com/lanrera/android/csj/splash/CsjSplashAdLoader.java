/*
 * Adapts the generic splash loader interface to this ad SDK: load casts the config and returns a
 * new CsjSplashAdRequest, whose constructor starts loading right away.
 */
package com.lanrera.android.csj.splash;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;

/**
 * 穿山甲开屏广告
 */
public class CsjSplashAdLoader implements SplashAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // A config that is not a SplashAdConfig throws ClassCastException here.
        return createRequest((SplashAdConfig) config);
    }

    public AdRequest createRequest(SplashAdConfig config) {
        return new CsjSplashAdRequest(config);
    }
}
