package com.lanrera.zxbook.common;

import android.text.TextUtils;

/**
 * Each flag compares a fixed variant name with the name this build was made with, so the values
 * never change at runtime. Here IS_RELEASE and IS_PARTNER are true and IS_SDK is false.
 */
public class BuildFlags {

    public static final boolean IS_RELEASE = TextUtils.equals("release", "release");
    public static final boolean IS_DEBUG = TextUtils.equals("debug", "release");
    public static final boolean IS_LOCAL_RELEASE = TextUtils.equals("localRelease", "release");
    public static final boolean IS_NOT_RELEASE = !IS_RELEASE;
    public static final boolean IS_NOT_DEBUG = !IS_DEBUG;
    public static final boolean IS_FIRMWARE = TextUtils.equals("firmware", "partner");
    public static final boolean IS_PARTNER = TextUtils.equals("partner", "partner") || IS_FIRMWARE;
    public static final boolean IS_INHOUSE = TextUtils.equals("inhouse", "partner");
    public static final boolean IS_PARTNER_B = TextUtils.equals("partnerb", "partner");
    public static final boolean IS_SDK = TextUtils.equals("sdk", "partner");
    public static final boolean IS_PARTNER_C = TextUtils.equals("partnerc", "partner");

    /**
     * These flags also require IS_SDK, so all three stay false whatever the app name is.
     */
    public static final boolean IS_BROWSER_APP = IS_SDK && TextUtils.equals("browser", "app");
    public static final boolean IS_NEWS_APP = IS_SDK && TextUtils.equals("news", "app");
    public static final boolean IS_WEATHER_APP = IS_SDK && TextUtils.equals("weather", "app");
}
