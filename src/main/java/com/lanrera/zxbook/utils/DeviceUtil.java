package com.lanrera.zxbook.utils;

import com.lanrera.zxbook.common.BuildFlags;

/**
 * Which features this build offers: SDK builds are the lite variant without account, free and
 * welfare tabs, guides and awards.
 */
public class DeviceUtil {
    public static boolean isLiteMode() {
        return BuildFlags.IS_SDK;
    }

    public static boolean isFreeEnabled() {
        return !isLiteMode();
    }

    public static boolean isWelfareEnabled() {
        return !isLiteMode();
    }

    public static boolean isTopGuideEnabled() {
        return !isLiteMode();
    }

    public static boolean isAccountSupported() {
        return !isLiteMode();
    }

    public static boolean isAwardDisabled() {
        return isLiteMode();
    }

    public static boolean shouldSkipLaunch() {
        return isLiteMode();
    }
}
