package com.lanrera.android.ad.base;

import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;
import com.lanrera.android.ad.base.floating.FloatAdListenerWrapper;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListenerWrapper;
import com.lanrera.android.ad.base.mix.MixAdResolver;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;
import com.lanrera.android.ad.base.template.TemplateAdListenerWrapper;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;
import com.lanrera.android.logger.Logger;

/**
 * Entry for every ad request: resolves a MIX config, finds the position's rule config, picks a
 * network by the group's rates and hands the request to that network's loader. Without a rule, a
 * network or a loader the listener hears "no ad", posted to the main thread.
 */
public final class AdLoader {
    public static final int ERROR_NO_AD = -4001;

    private AdLoader() {
    }

    public static AdRequest load(IAdConfig config) {
        return doLoad(config, false);
    }

    /**
     * reload: the config went through here before, its listener is already wrapped.
     */
    public static AdRequest doLoad(IAdConfig config, boolean reload) {
        IAdConfig adConfig = MixAdResolver.resolveAdConfig(config);
        AdRuleConfig rule = adConfig.getAdRuleConfig();
        if (rule == null && adConfig.getPositionCode() != null) {
            rule = AdRuleConfigManager.getInstance().getAdConfig(adConfig.getPositionCode());
            adConfig.setAdRuleConfig(rule);
        }
        AdListenerWrapper<?> wrapper = reload && adConfig.getListener() instanceof AdListenerWrapper
                ? (AdListenerWrapper<?>) adConfig.getListener() : wrap(adConfig);
        adConfig.setListener(wrapper);
        AdGroup group = rule == null || rule.adFree ? null : rule.getAdGroup();
        if (group == null) {
            return noAd(wrapper, "no ad config for " + adConfig.getPositionCode());
        }
        ZxAdSlot slot = adConfig.getPositionCode() == null ? null : adConfig.getPositionCode().convert2AdSlot();
        AdCode code = AdLoaderHelper.getInstance().getAdCodeByRate(group, slot);
        SourceType source = group.sourceType == null ? SourceType.SDK : group.sourceType;
        IAdLoader<?> loader = code == null && source == SourceType.SDK ? null
                : VelriZoSdk.getInstance().getAdLoader(source, code, adConfig.getType());
        if (loader == null) {
            return noAd(wrapper, "no loader for " + code + " " + adConfig.getType());
        }
        if (code != null) {
            adConfig.setSlotIds(group.getSlotId(code, slot, adConfig.isHorizontal()));
        }
        wrapper.getEventBean().mAdCode = code;
        wrapper.getEventBean().mAdGroup = group;
        wrapper.getEventBean().mAdSlot = slot == null ? null : slot.name();
        return loader.load(adConfig);
    }

    private static AdListenerWrapper<?> wrap(IAdConfig config) {
        switch (config.getType()) {
            case FEED:
                return new ZXFeedAdListenerWrapper(config);
            case SPLASH:
                return new ZXSplashAdListenerWrapper(config);
            case BANNER:
                return new ZXBannerAdListenerWrapper(config);
            case VIDEO:
                return new ZXRewardVideoAdListenerWrapper(config);
            case INTERACTION:
                return new ZXInteractionAdListenerWrapper(config);
            case FLOAT:
                return new FloatAdListenerWrapper(config);
            case TEMPLATE:
                return new TemplateAdListenerWrapper(config);
            default:
                return new AdListenerWrapper<>(config);
        }
    }

    private static AdRequest noAd(AdListener listener, String reason) {
        Logger.d("ZxAdLogger", "no ad: " + reason);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdRequestError(ERROR_NO_AD, "no ad", AdRequest.DEFAULT_IMPL));
        return AdRequest.DEFAULT_IMPL;
    }
}
