/*
 * Process-wide singleton that gathers ad providers keyed by AdCode, then at init takes stats, the
 * interaction handler and the Application from the config and has each registered provider build
 * its loaders. The loaders each provider hands back are copied into one map per ad format, and
 * getAdLoader picks from these maps by source type, code and format. Providers must be added with
 * addAdProvider before init, because init walks only the providers present at that moment. The
 * slot id helpers choose an id from a provider's default list.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.floating.FloatAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.self.SelfSplashAdLoader;
import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.ad.base.template.TemplateAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始化,加载器管理
 */
@Keep
public class VelriZoSdk {
    private static final VelriZoSdk ourInstance = new VelriZoSdk();
    private AdStats mStats;

    private AdInteraction mAdInteraction;

    /**
     * Self-served splash loader, returned for SPLASH when the source type is not SDK; it stays
     * null until init runs.
     */
    private SplashAdLoader mZXSplashAdLoader;

    private Application mApplication;

    /**
     * Per-format loader maps keyed by provider code. They are filled only in init, so lookups
     * before init return null.
     */
    private Map<AdCode, SplashAdLoader> mSplashAdLoader = new HashMap<>();
    private Map<AdCode, FeedAdLoader> mFeedAdLoader = new HashMap<>();
    private Map<AdCode, RewardVideoAdLoader> mRewardVideoAdLoader = new HashMap<>();
    private Map<AdCode, BannerAdLoader> mBannerAdLoader = new HashMap<>();
    private Map<AdCode, AdProvider> mAdProviders = new HashMap<>();
    private Map<AdCode, InteractionAdLoader> mInteractionAdLoader = new HashMap<>();
    private Map<AdCode, FullScreenVideoAdLoader> mFullScreenVideoAdLoader = new HashMap<>();
    private Map<AdCode, FloatAdLoader> mFloatAdLoader = new HashMap<>();
    private Map<AdCode, TemplateAdLoader> mTemplateAdLoader = new HashMap<>();

    private VelriZoSdk() {
    }

    public Context getContext() {
        return mApplication;
    }

    public static VelriZoSdk getInstance() {
        return ourInstance;
    }

    /**
     * A later provider with the same AdCode replaces the earlier one in this map.
     */
    public void addAdProvider(AdProvider provider) {
        mAdProviders.put(provider.getAdCode(), provider);
    }

    public void init(InitConfig config) {
        mStats = config.getStats();
        mAdInteraction = config.getAdInteraction();
        mApplication = config.getApplication();
        //强制加载下config
        AdRuleConfigManager.getInstance();

        mZXSplashAdLoader = new SelfSplashAdLoader();

        for (Map.Entry<AdCode, AdProvider> entry : mAdProviders.entrySet()) {
            AdProvider provider = entry.getValue();
            // Each provider is initialised with the Application first, then every init*Loader call
            // runs before the getters below read the results.
            provider.init(mApplication, config.isDebug());
            provider.initSplashAdLoader();
            provider.initFeedAdLoader();
            provider.initRewardVideoAdLoader();
            provider.initBannerAdLoader();
            provider.initInteractionAdLoader();
            provider.initFullScreenVideoAdLoader();
            provider.initFloatAdLoader();
            provider.initTemplateAdLoader();

            // If a getter returns null, the null is stored as the value, and getAdLoader then
            // returns null for that code and format.
            mSplashAdLoader.put(provider.getAdCode(), provider.getSplashAdLoader());
            mFeedAdLoader.put(provider.getAdCode(), provider.getFeedAdLoader());
            mRewardVideoAdLoader.put(provider.getAdCode(), provider.getRewardVideoAdLoader());
            mBannerAdLoader.put(provider.getAdCode(), provider.getBannerAdLoader());
            mInteractionAdLoader.put(provider.getAdCode(), provider.getInteractionAdLoader());
            mFullScreenVideoAdLoader.put(provider.getAdCode(), provider.getFullScreenVideoAdLoader());
            mFloatAdLoader.put(provider.getAdCode(), provider.getFloatAdLoader());
            mTemplateAdLoader.put(provider.getAdCode(), provider.getTemplateAdLoader());
        }

    }

    /**
     * Falls back to a new empty list when no provider is registered for the code.
     */
    public List<String> getDefaultSlotId(AdCode code, ZxAdSlot slot, boolean isPerformance) {
        AdProvider provider = mAdProviders.get(code);
        if (provider != null) {
            return provider.getDefaultSlotIdList(slot, isPerformance);
        }
        return new ArrayList<>();
    }


    /**
     * Uses position 0, which picks the first id.
     */
    public String getSlotId(List<String> slotIdList) {
        return getSlotId(slotIdList, 0);
    }

    /**
     * Rotates through the list by position: with three ids, position 4 gives index 4 % 3 = 1. A
     * null or empty list yields an empty string.
     */
    public String getSlotId(List<String> slotIdList, int slotPosition) {
        if (slotIdList == null || slotIdList.isEmpty()) {
            return "";
        }
        return slotIdList.get(slotPosition % slotIdList.size());
    }

    /**
     * SDK sources get the loader the provider registered for that format. Any other source type
     * serves only SPLASH, from the self-served loader. Every other pairing, including a code that
     * was never registered, returns null.
     */
    public IAdLoader getAdLoader(SourceType sourceType, AdCode adCode, AdFormat adFormat) {
        if (sourceType == SourceType.SDK) {
            switch (adFormat) {
                case FEED:
                    return mFeedAdLoader.get(adCode);
                case SPLASH:
                    return mSplashAdLoader.get(adCode);
                case VIDEO:
                    return mRewardVideoAdLoader.get(adCode);
                case BANNER:
                    return mBannerAdLoader.get(adCode);
                case INTERACTION:
                    return mInteractionAdLoader.get(adCode);
                case FULLSCREEN_VIDEO:
                    return mFullScreenVideoAdLoader.get(adCode);
                case FLOAT:
                    return mFloatAdLoader.get(adCode);
                case TEMPLATE:
                    return mTemplateAdLoader.get(adCode);
                default:

            }

        } else {
            if (adFormat == AdFormat.SPLASH) {
                return mZXSplashAdLoader;
            }
        }


        return null;
    }

    public AdStats getStats() {
        return mStats;
    }

    public AdInteraction getAdInteraction() {
        return mAdInteraction;
    }
    /**
     * True only for codes passed to addAdProvider, whether or not init has run yet.
     */
    public boolean support(AdCode adCode){
        return mAdProviders.containsKey(adCode);
    }

}
