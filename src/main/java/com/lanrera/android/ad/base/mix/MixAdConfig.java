/*
 * Config for the mixed ad format: it holds one sub-config for each concrete ad form (feed,
 * interaction, float, splash, template) and reports its type as MIX. MixAdResolver reads these
 * slots after it picks a form and calls methods on the chosen one without a null check. Any form
 * that the network's rates can select therefore needs its slot set.
 */
package com.lanrera.android.ad.base.mix;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.floating.FloatAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdConfig;

/**
 * 广告配置
 */
@Keep
public class MixAdConfig extends BaseAdConfig {
    /**
     * Serves both the big-picture and video feed forms; the resolver overwrites its view type on
     * each pick.
     */
    private FeedAdConfig mFeedAdConfig;
    private InteractionAdConfig mInteractionAdConfig;
    private FloatAdConfig mFloatAdConfig;
    private SplashAdConfig mSplashAdConfig;
    private TemplateAdConfig mTemplateAdConfig;

    public FeedAdConfig getFeedAdConfig() {
        return mFeedAdConfig;
    }

    public void setFeedAdConfig(FeedAdConfig feedAdConfig) {
        mFeedAdConfig = feedAdConfig;
    }

    public void setSplashAdConfig(SplashAdConfig splashAdConfig) {
        mSplashAdConfig = splashAdConfig;
    }

    public InteractionAdConfig getInteractionAdConfig() {
        return mInteractionAdConfig;
    }

    public SplashAdConfig getSplashAdConfig() {
        return mSplashAdConfig;
    }

    public void setInteractionAdConfig(InteractionAdConfig interactionAdConfig) {
        mInteractionAdConfig = interactionAdConfig;
    }

    public FloatAdConfig getFloatAdConfig() {
        return mFloatAdConfig;
    }

    public void setFloatAdConfig(FloatAdConfig floatAdConfig) {
        mFloatAdConfig = floatAdConfig;
    }

    public TemplateAdConfig getTemplateAdConfig() {
        return mTemplateAdConfig;
    }

    public void setTemplateAdConfig(TemplateAdConfig templateAdConfig) {
        mTemplateAdConfig = templateAdConfig;
    }

    /**
     * MixAdResolver depends on this MIX value before it casts a config to MixAdConfig.
     */
    @Override
    public final AdFormat getType() {
        return AdFormat.MIX;
    }
}
