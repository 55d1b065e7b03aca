/*
 * Builds an AdConfig for each ad provider and adds the provider to the shared VelriZoSdk instance;
 * AdManager calls registerAll during its init. Only the csj and gdt configs carry an app id, and
 * csj also lists a slot id for each placement. The default and zx providers get empty configs.
 */
package com.lanrera.zxbook.ad;

import com.lanrera.android.ad.base.AdConfig;
import com.lanrera.android.ad.base.AdProvider;
import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.gdt.GDTAdProvider;
import com.lanrera.android.ad.sl.SlAdProvider;
import com.lanrera.android.ad.zx.ZXAdProvider;
import com.lanrera.android.csj.CSJAdProvider;

/**
 * Adds each provider to VelriZoSdk in the order csj, default, gdt, zx.
 */
public class AdProviderRegistry {
    public static void registerAll() {
        registerCsj();
        registerDefault();
        registerGdt();
        registerZx();
    }

    private static void registerCsj() {
        // Several placements share one id string. The three horizontal feed setters all get the
        // feed-horizontal id, and the reader credit-earn and free-feed setters reuse the
        // reward-video id.
        AdConfig csjConfig = new AdConfig()
                .setAppId("YOUR_CSJ_APP_ID")
                .setAppName("读书")
                .addSplashSlotId("YOUR_SPLASH_SLOT_ID")
                .addFeedSlotId("YOUR_FEED_SLOT_ID")
                .addFeedHorizontalSlotId("YOUR_FEED_HORIZONTAL_SLOT_ID")
                .addChapterEndFeedSlotId("YOUR_CHAPTER_END_FEED_SLOT_ID")
                .addChapterEndFeedHorizontalSlotId("YOUR_FEED_HORIZONTAL_SLOT_ID")
                .addPermanentFreeFeedId("YOUR_PERMANENT_FREE_FEED_SLOT_ID")
                .addPermanentFreeFeedHorizontalId("YOUR_FEED_HORIZONTAL_SLOT_ID")
                .addRewardVideoSlotId("YOUR_REWARD_VIDEO_SLOT_ID")
                .addCreditEarnId("YOUR_CREDIT_EARN_SLOT_ID")
                .addChapterEndId("YOUR_CHAPTER_END_SLOT_ID")
                .addGetReadTimeId("YOUR_READ_TIME_SLOT_ID")
                .addReaderCreditEarnId("YOUR_REWARD_VIDEO_SLOT_ID")
                .addFreeFeedSlotId("YOUR_REWARD_VIDEO_SLOT_ID")
                .addReaderBottomBannerId("YOUR_READER_BOTTOM_BANNER_SLOT_ID")
                ;
        //穿山甲
        AdProvider csjAdProvider = new CSJAdProvider();
        // The config is attached before addAdProvider, so the provider already holds its ids when
        // the SDK receives it.
        csjAdProvider.setConfig(csjConfig);
        VelriZoSdk.getInstance().addAdProvider(csjAdProvider);
    }

    private static void registerDefault() {
        // No field of this AdConfig is set, so the provider is registered without an app id or
        // slot ids.
        AdConfig slConfig = new AdConfig();
        AdProvider slAdProvider = new SlAdProvider();
        slAdProvider.setConfig(slConfig);
        VelriZoSdk.getInstance().addAdProvider(slAdProvider);
    }

    private static void registerZx() {
        AdConfig zxConfig = new AdConfig();
        AdProvider zxAdProvider = new ZXAdProvider();
        zxAdProvider.setConfig(zxConfig);
        VelriZoSdk.getInstance().addAdProvider(zxAdProvider);
    }

    private static void registerGdt() {
        AdConfig gdtConfig = new AdConfig()
                .setAppId("YOUR_GDT_APP_ID");
        AdProvider gdtAdProvider = new GDTAdProvider();
        gdtAdProvider.setConfig(gdtConfig);
        VelriZoSdk.getInstance().addAdProvider(gdtAdProvider);
    }
}
