package com.lanrera.android.ad.base;

import android.content.Context;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.floating.FloatAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.template.TemplateAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.List;

/**
 * One ad network: its code, its set-up and a loader per format (null for formats it lacks).
 */
public interface AdProvider {
    AdCode getAdCode();

    void init(Context context, boolean isDebug);

    void setConfig(AdConfig config);

    void initSplashAdLoader();
    void initFeedAdLoader();
    void initRewardVideoAdLoader();
    void initBannerAdLoader();
    void initInteractionAdLoader();
    void initFullScreenVideoAdLoader();
    void initFloatAdLoader();
    void initTemplateAdLoader();

    SplashAdLoader getSplashAdLoader();
    FeedAdLoader getFeedAdLoader();
    RewardVideoAdLoader getRewardVideoAdLoader();
    BannerAdLoader getBannerAdLoader();
    InteractionAdLoader getInteractionAdLoader();
    FullScreenVideoAdLoader getFullScreenVideoAdLoader();
    FloatAdLoader getFloatAdLoader();
    TemplateAdLoader getTemplateAdLoader();

    List<String> getDefaultSlotIdList(ZxAdSlot slot, boolean isHorizontal);
}
