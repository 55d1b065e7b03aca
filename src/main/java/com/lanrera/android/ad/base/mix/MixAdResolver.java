/*
 * Resolves a MIX ad config into one concrete ad config at load time. It takes the rule config,
 * either the one carried by the config or one looked up by position code. It asks AdLoaderHelper
 * to choose an ad network from the group by rate, reads that network's per-form rates from group
 * attributes, and rolls 0 to 99 to pick a form. The chosen form's slot id list is saved on the
 * group, and the matching sub-config is given the rule config and a view type and then returned.
 * If any lookup fails, or the roll lands past the summed rates, the input config is returned
 * unchanged.
 */
package com.lanrera.android.ad.base.mix;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdLoaderHelper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.floating.FloatAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.Random;

public class MixAdResolver {

    /**
     * Configs of any other type pass through untouched; adConfig must be non-null, since getType
     * is called on it first.
     */
    public static IAdConfig resolveAdConfig(IAdConfig adConfig) {
        if (AdFormat.MIX.equals(adConfig.getType())) {
            MixAdConfig mixAdConfig = (MixAdConfig) adConfig;
            AdRuleConfig adRuleConfig = mixAdConfig.getAdRuleConfig();
            PositionCode positionCode = mixAdConfig.getPositionCode();
            Logger.d("ZxAdLogger", "MixAd process positionCode : " + positionCode);
            if (adRuleConfig == null) {
                // Looked up only when the config carries no rule config; positionCode may still be
                // null here.
                adRuleConfig = AdRuleConfigManager.getInstance().getAdConfig(positionCode);
            }
            if (adRuleConfig == null) {
                Logger.w("ZxAdLogger", "MixAd adRuleConfig null");
                return adConfig;
            }
            if (positionCode == null) {// 某些场景会获取不到code
                // The filled-in code is used only to derive the ad slot passed to the rate-based
                // network choice.
                positionCode = adRuleConfig.positionCode;
            }
            AdGroup adGroup = adRuleConfig.getAdGroup();
            if (adGroup == null) {
                Logger.w("ZxAdLogger", "MixAd adGroup null");
                return adConfig;
            }
            AdCode adCode = AdLoaderHelper.getInstance().getAdCodeByRate(adGroup, positionCode == null ? null : positionCode.convert2AdSlot());
            if (adCode == null) {
                Logger.w("ZxAdLogger", "MixAd adGroup null");
                return adConfig;
            }
            // The network choice is stored on the group before a form is picked, so it stays saved
            // even when the roll selects nothing.
            adGroup.saveItem(adCode);

            Random random = new Random();
            // Uniform value in 0..99, compared against cumulative rate bands below.
            int random100 = random.nextInt(100);

            // Rates default to 0, so a form a network does not configure has an empty band and
            // cannot be picked.
            int feedRate = 0;
            int interactionRate = 0;
            int feedVideoRate = 0;
            int floatRate = 0;
            int splashRate = 0;
            int templateRate = 0;
            // BIRD and ZX use a fixed feed rate of 100 and always resolve to big-picture feed;
            // codes without a case keep all rates at 0 and fall back to the input config.
            switch (adCode) {
                case GDT:
                    feedRate = getRate("gdtFeedRate", adGroup);
                    feedVideoRate = getRate("gdtFeedVideoRate", adGroup);
                    splashRate = getRate("gdtSplashRate", adGroup);
                    break;
                case CSJ:
                    feedRate = getRate("ttFeedRate", adGroup);
                    feedVideoRate = getRate("ttFeedVideoRate", adGroup);
                    interactionRate = getRate("ttInteractionRate", adGroup);
                    splashRate = getRate("ttSplashRate", adGroup);
                    templateRate = getRate("ttTemplateRate", adGroup);
                    break;
                case FISH:
                    feedRate = getRate("fishFeedRate", adGroup);
                    splashRate = getRate("fishSplashRate", adGroup);
                    break;
                case BXM:
                    floatRate = getRate("bxmFloatRate", adGroup);
                    break;
                case WY:
                    feedRate = getRate("wyFeedRate", adGroup);
                    feedVideoRate = getRate("wyFeedVideoRate", adGroup);
                    interactionRate = getRate("wyInteractionRate", adGroup);
                    break;
                case BIRD:
                    feedRate = 100;
                    break;
                case ZX:
                    feedRate = 100;
                    break;
                case KS:
                    feedRate = getRate("ksFeedRate", adGroup);
                    feedVideoRate = getRate("ksFeedVideoRate", adGroup);
                    break;
                case MT:
                    splashRate = getRate("mtSplashRate", adGroup);
                    break;
                case SL:
                    feedRate = getRate("slFeedRate", adGroup);
                    feedVideoRate = getRate("slFeedVideoRate", adGroup);
                    break;
            }
            Logger.d("ZxAdLogger", "MixAd load adCode : " + adCode);
            // Pick the ad form by comparing the 0..99 roll against cumulative rates
            if (random100 < feedRate) {
                // Feed occupies the band 0..feedRate-1, and the other forms stack after it in the
                // order checked below.
                adGroup.saveSlotIds(adCode, getFeedSlotIds(adGroup, adCode));
                FeedAdConfig feedAdConfig = mixAdConfig.getFeedAdConfig();
                // The view type is set on the shared feed config, so it replaces whatever a
                // previous video pick set.
                feedAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_BIG_PIC);
                feedAdConfig.setAdRuleConfig(adRuleConfig);
                return feedAdConfig;
            } else if (random100 < feedRate + interactionRate) {
                adGroup.saveSlotIds(adCode, getInteractionSlotIds(adGroup, adCode));
                InteractionAdConfig interactionAdConfig = mixAdConfig.getInteractionAdConfig();
                interactionAdConfig.setAdRuleConfig(adRuleConfig);
                return interactionAdConfig;
            } else if (random100 < feedRate + interactionRate + feedVideoRate) {
                adGroup.saveSlotIds(adCode, getFeedVideoSlotIds(adGroup, adCode));
                FeedAdConfig feedAdConfig = mixAdConfig.getFeedAdConfig();
                feedAdConfig.setAdRuleConfig(adRuleConfig);
                // The same feed config as the big-picture branch, switched to video view type.
                feedAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_VIDEO);
                return mixAdConfig.getFeedAdConfig();
            } else if (random100 < feedRate + interactionRate + feedVideoRate + floatRate) {
                adGroup.saveSlotIds(adCode, getFloatSlotIds(adGroup, adCode));
                FloatAdConfig floatAdConfig = mixAdConfig.getFloatAdConfig();
                floatAdConfig.setAdRuleConfig(adRuleConfig);
                floatAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_FLOAT_WIDGET);
                return floatAdConfig;
            } else if (random100 < feedRate + interactionRate + feedVideoRate + floatRate + templateRate) {
                adGroup.saveSlotIds(adCode, getTemplateSlotIds(adGroup, adCode));
                TemplateAdConfig templateAdConfig = mixAdConfig.getTemplateAdConfig();
                templateAdConfig.setAdRuleConfig(adRuleConfig);
                templateAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM);
                return templateAdConfig;
            } else if (random100 < feedRate + interactionRate + feedVideoRate + floatRate + templateRate + splashRate) {
                adGroup.saveSlotIds(adCode, getSplashSlotIds(adGroup, adCode));
                SplashAdConfig splashAdConfig = mixAdConfig.getSplashAdConfig();
                splashAdConfig.setAdRuleConfig(adRuleConfig);
                // Splash is the only form returned without a view type being set here.
                return mixAdConfig.getSplashAdConfig();
            }
        }
        // Reached for non-MIX input and for rolls beyond every band.
        return adConfig;
    }

    /**
     * Only BXM sets a float rate, so one key is read whatever adCode is.
     */
    private static String getFloatSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "bxmFloatSlotIdArray";
        return adGroup.getAttr(key);
    }

    /**
     * Only CSJ sets a template rate, so the tt key is always used.
     */
    private static String getTemplateSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "ttTemplateSlotIdArray";
        return adGroup.getAttr(key);
    }

    /**
     * CSJ keeps the default tt key, and so would any code without a case of its own.
     */
    private static String getFeedSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "ttFeedSlotIdArray";
        switch (adCode) {
            case GDT:
                key = "gdtFeedSlotIdArray";
                break;
            case ZX:
                key = "zxFeedSlotIdArray";
                break;
            case WY:
                key = "wyFeedSlotIdArray";
                break;
            case KS:
                key = "ksFeedSlotIdArray";
                break;
            case FISH:
                key = "fishFeedSlotIdArray";
                break;
            case BIRD:
                key = "birdFeedSlotIdArray";
                break;
            case SL:
                key = "slFeedSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * WY reads its own key; every other code that can reach this, namely CSJ, reads the tt key.
     */
    private static String getInteractionSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "ttInteractionSlotIdArray";
        if (adCode == AdCode.WY) {
            key = "wyInteractionSlotIdArray";
        }
        return adGroup.getAttr(key);
    }

    /**
     * CSJ keeps the default tt key; GDT, WY, KS and SL each read their own.
     */
    private static String getFeedVideoSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "ttFeedVideoSlotIdArray";
        switch (adCode) {
            case GDT:
                key = "gdtFeedVideoSlotIdArray";
                break;
            case WY:
                key = "wyFeedVideoSlotIdArray";
                break;
            case KS:
                key = "ksFeedVideoSlotIdArray";
                break;
            case SL:
                key = "slFeedVideoSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * CSJ keeps the default tt key; GDT, FISH and MT each read their own.
     */
    private static String getSplashSlotIds(AdGroup adGroup, AdCode adCode) {
        String key = "ttSplashSlotIdArray";
        switch (adCode) {
            case GDT:
                key = "gdtSplashSlotIdArray";
                break;
            case FISH:
                key = "fishSplashSlotIdArray";
                break;
            case MT:
                key = "mtSplashSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * A missing or empty attribute counts as 0; any other text is parsed as an int without
     * clamping, and a non-numeric value throws NumberFormatException out of resolveAdConfig.
     */
    private static int getRate(String rateKey, AdGroup adGroup) {
        String attr = adGroup.getAttr(rateKey);
        return !TextUtils.isEmpty(attr) ? Integer.parseInt(attr) : 0;
    }
}
