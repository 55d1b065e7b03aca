/*
 * Registers the velrizo-backed ad source with the shared provider framework. It initializes the
 * SDK client and creates the splash, feed, reward video and banner loaders. The interaction loader
 * hook creates nothing. init must only run after an init config has been set on the base provider.
 */
package com.lanrera.android.ad.sl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velrizo.sdk.ad.AdClient;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.sl.banner.SlBannerAdLoader;
import com.lanrera.android.ad.sl.feed.FeedAdLoaderImpl;
import com.lanrera.android.ad.sl.splash.SplashAdLoaderImpl;
import com.lanrera.android.ad.sl.reward.RewardVideoAdLoaderImpl;
import com.lanrera.android.logger.Logger;

public class SlAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean debug) {
        // Precondition: init fails fast with a RuntimeException when no config was set, so the
        // client is never initialized without one.
        if(mInitConfig == null){// 没有注册初始化，则不初始化
            throw new RuntimeException("set config first");
        }
        Logger.d("ZxAdLogger","SL init");
        // Passes the application context, so the SDK gets the app-wide context even when an
        // Activity is supplied.
        AdClient.init(context.getApplicationContext());
    }

    @NonNull
    @Override
    public AdCode getAdCode() {
        return AdCode.SL;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new SplashAdLoaderImpl();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new FeedAdLoaderImpl();
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new RewardVideoAdLoaderImpl();
    }

    /**
     * Unlike the other hooks, this assigns no loader field.
     */
    @Override
    public void initInteractionAdLoader() {

    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new SlBannerAdLoader();
    }
}
