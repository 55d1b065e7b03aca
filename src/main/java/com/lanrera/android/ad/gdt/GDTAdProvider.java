package com.lanrera.android.ad.gdt;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.gdt.banner.GdtBannerAdLoader;
import com.lanrera.android.ad.gdt.feed.GdtFeedAdLoader;
import com.lanrera.android.ad.gdt.rewardvideo.GdtRewardVideoAdLoader;
import com.lanrera.android.ad.gdt.splash.GdtSplashAdLoader;

/**
 * The Tencent GDT network: its splash, feed, banner and reward-video loaders. The SDK takes the
 * app id with each request, so init only checks that the config was set.
 */
public class GDTAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean debug) {
        if (mInitConfig == null) {
            throw new RuntimeException("set config first");
        }
    }

    @NonNull
    @Override
    public AdCode getAdCode() {
        return AdCode.GDT;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new GdtSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new GdtFeedAdLoader();
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new GdtRewardVideoAdLoader();
    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new GdtBannerAdLoader();
    }
}
