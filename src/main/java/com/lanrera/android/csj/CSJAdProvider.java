/*
 * Connects the ad SDK to the shared provider base. init starts the SDK with the app id and app
 * name from mInitConfig. Each init*AdLoader method fills one base-class loader field with the
 * matching loader for splash, feed, reward video, banner, interaction, full-screen video or
 * template ads. getAdCode tags this provider as AdCode.CSJ.
 */
package com.lanrera.android.csj;

import android.content.Context;
import android.support.annotation.Keep;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.csj.banner.CSJBannerAdLoader;
import com.lanrera.android.csj.feed.CsjFeedLoader;
import com.lanrera.android.csj.fullscreenvideo.CSJFullScreenVideoLoader;
import com.lanrera.android.csj.interaction.CsjInteractionLoader;
import com.lanrera.android.csj.rewardvideo.CSJRewardVideoLoader;
import com.lanrera.android.csj.splash.CsjSplashAdLoader;
import com.lanrera.android.csj.template.CsjTemplateAdLoader;

@Keep
public class CSJAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean isDebug) {
        // The config must be set before init. Without it, init fails at once with a
        // RuntimeException instead of starting the SDK with no app id.
        if (mInitConfig == null)
            throw new RuntimeException("set config first");

        // The SDK is built with the caller's debug flag and TextureView rendering. Notifications
        // and pages over the lock screen are allowed, and multi-process support is off.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(mInitConfig.getAppId())
                .useTextureView(true)
                .appName(mInitConfig.getAppName())
                .titleBarTheme(-1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(isDebug)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build());
    }

    @Override
    public AdCode getAdCode() {
        return AdCode.CSJ;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new CsjSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new CsjFeedLoader();
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new CSJRewardVideoLoader();
    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new CSJBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {
        mInteractionAdLoader = new CsjInteractionLoader();
    }

    @Override
    public void initFullScreenVideoAdLoader() {
        mFullScreenVideoAdLoader = new CSJFullScreenVideoLoader();
    }

    @Override
    public void initTemplateAdLoader() {
        mTemplateAdLoader = new CsjTemplateAdLoader();
    }
}
