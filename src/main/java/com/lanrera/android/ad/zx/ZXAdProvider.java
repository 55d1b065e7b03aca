package com.lanrera.android.ad.zx;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.zx.banner.ZxBannerAdLoader;
import com.lanrera.android.ad.zx.feed.ZxFeedAdLoader;
import com.lanrera.android.ad.zx.splash.ZxSplashAdLoader;

/**
 * The maker's own ad network: splash, feed and banner ads fetched from its ad server
 * (resource.AdService) and drawn by this package's views. No SDK to set up.
 */
public class ZXAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean debug) {
    }

    @NonNull
    @Override
    public AdCode getAdCode() {
        return AdCode.ZX;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new ZxSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new ZxFeedAdLoader();
    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new ZxBannerAdLoader();
    }
}
