package com.lanrera.android.ad.base;

import android.content.Context;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.floating.FloatAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.template.TemplateAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.List;

/**
 * A provider with no loaders; subclasses create the ones their network has.
 */
public abstract class BaseAdProvider implements AdProvider {
    protected AdConfig mInitConfig;
    protected SplashAdLoader mSplashAdLoader;
    protected FeedAdLoader mFeedAdLoader;
    protected RewardVideoAdLoader mRewardVideoAdLoader;
    protected BannerAdLoader mBannerAdLoader;
    protected InteractionAdLoader mInteractionAdLoader;
    protected FullScreenVideoAdLoader mFullScreenVideoAdLoader;
    protected FloatAdLoader mFloatAdLoader;
    protected TemplateAdLoader mTemplateAdLoader;

    @Override
    public void init(Context context, boolean isDebug) {
    }

    @Override
    public void setConfig(AdConfig config) {
        mInitConfig = config;
    }

    @Override public void initSplashAdLoader() { }
    @Override public void initFeedAdLoader() { }
    @Override public void initRewardVideoAdLoader() { }
    @Override public void initBannerAdLoader() { }
    @Override public void initInteractionAdLoader() { }
    @Override public void initFullScreenVideoAdLoader() { }
    @Override public void initFloatAdLoader() { }
    @Override public void initTemplateAdLoader() { }

    @Override public SplashAdLoader getSplashAdLoader() { return mSplashAdLoader; }
    @Override public FeedAdLoader getFeedAdLoader() { return mFeedAdLoader; }
    @Override public RewardVideoAdLoader getRewardVideoAdLoader() { return mRewardVideoAdLoader; }
    @Override public BannerAdLoader getBannerAdLoader() { return mBannerAdLoader; }
    @Override public InteractionAdLoader getInteractionAdLoader() { return mInteractionAdLoader; }
    @Override public FullScreenVideoAdLoader getFullScreenVideoAdLoader() { return mFullScreenVideoAdLoader; }
    @Override public FloatAdLoader getFloatAdLoader() { return mFloatAdLoader; }
    @Override public TemplateAdLoader getTemplateAdLoader() { return mTemplateAdLoader; }

    @Override
    public List<String> getDefaultSlotIdList(ZxAdSlot slot, boolean isHorizontal) {
        return mInitConfig == null ? new java.util.ArrayList<String>() : mInitConfig.getSlotIds(slot, isHorizontal);
    }
}
