/*
 * Build-time switches, each a public static boolean set by comparing two string literals with
 * TextUtils.equals: one literal names the flag's own variant or flavour, the other names this
 * build's. Later flags are built from earlier ones, and the rest of the app reads them to turn
 * features on or off for each build.
 */
package com.lanrera.zxbook.common;

import android.text.TextUtils;

public class BuildFlags {

    /**
     * TextUtils.equals is a method call, not a constant expression, so these values are not
     * compile-time constants; they are computed when the class initialises. Here "release" matches
     * "release", so IS_RELEASE is true and IS_NOT_RELEASE is false.
     */
    public static final boolean IS_RELEASE = TextUtils.equals("release", "release");
    public static final boolean IS_DEBUG = TextUtils.equals("debug", "release");
    public static final boolean IS_LOCAL_RELEASE = TextUtils.equals("localRelease", "release");
    public static final boolean IS_NOT_RELEASE = !IS_RELEASE;
    public static final boolean IS_NOT_DEBUG = !IS_DEBUG;
    public static final boolean IS_FIRMWARE = TextUtils.equals("firmware", "partner");
    /**
     * Firmware builds also count as partner builds. Here "partner" matches "partner", so
     * IS_PARTNER is true whatever IS_FIRMWARE holds.
     */
    public static final boolean IS_PARTNER = TextUtils.equals("partner", "partner") || IS_FIRMWARE;
    public static final boolean IS_INHOUSE = TextUtils.equals("inhouse", "partner");
    public static final boolean IS_PARTNER_B = TextUtils.equals("partnerb", "partner");
    public static final boolean IS_SDK = TextUtils.equals("sdk", "partner");
    public static final boolean IS_PARTNER_C = TextUtils.equals("partnerc", "partner");

    /**
     * Each app-kind flag needs IS_SDK first. "sdk" does not match "partner", so IS_SDK is false
     * and all three of these flags are false, whatever the app name is.
     */
    public static final boolean IS_BROWSER_APP = IS_SDK && TextUtils.equals("browser", "app");
    public static final boolean IS_NEWS_APP = IS_SDK && TextUtils.equals("news", "app");
    public static final boolean IS_WEATHER_APP = IS_SDK && TextUtils.equals("weather", "app");

    /**
     * Further flags of this build, derived the same way (variant "release", flavour "partner").
     */
    public static final boolean DEBUG = IS_DEBUG;
    public static final boolean DEBUG_MODE = IS_DEBUG;
    public static final boolean HPROF_DUMP_ENABLED = IS_DEBUG;
    public static final boolean SKIP_INSTALL_CHECK = IS_DEBUG;
    public static final boolean IS_PRE_RELEASE = TextUtils.equals("preRelease", "release");
    public static final boolean IS_HUAWEI = TextUtils.equals("huawei", "partner");
    public static final boolean isHuawei = IS_HUAWEI;
    public static final boolean IS_VIVO = TextUtils.equals("vivo", "partner");
    public static final boolean isPartnerBuild = IS_PARTNER;
    public static final boolean isPartnerStoreBuild = IS_PARTNER_B;
    public static final boolean isAppStoreBuild = IS_INHOUSE;
    public static final boolean isOemChannel = IS_FIRMWARE;
    public static final boolean USE_LAUNCH_ACTIVITY = IS_SDK;
    public static final boolean USE_CHANNEL_ADBU = IS_PARTNER_C;
    public static final boolean USE_CHANNEL_SDKABOUT = IS_SDK;
    public static final boolean hideLocalFeatures = IS_SDK;
    public static final boolean disableUpdate = IS_SDK;
    public static final boolean disableUpgradeCheck = IS_SDK;
    /**
     * This is the one SDK-based flag that is inverted. With IS_SDK false, exchangeEnabled is true,
     * while the other IS_SDK aliases here are false.
     */
    public static final boolean exchangeEnabled = !IS_SDK;
    public static final boolean adDisabled = IS_SDK;
    public static final boolean useCompatUdid = IS_SDK;
    public static final boolean slotStatsChannel = IS_PARTNER_B;
    public static final boolean extraStatsChannel = IS_PARTNER_C;
    public static final boolean detailStatsChannel = IS_INHOUSE;
    public static final boolean aliPayDefault = IS_PARTNER_B;
    public static final boolean payRestricted = IS_SDK;
}
