package com.lanrera.zxbook.common.feature;

/**
 * Which ways of signing in this build offers. Wechat and Flyme need their vendor apps, which the
 * stand-ins only imitate with a local account; the phone code comes from the content server.
 */
public final class FeatureConfig {
    private FeatureConfig() {
    }

    public static boolean isWechatAuthEnabled() {
        return false;
    }

    public static boolean isFlymeAuthEnabled() {
        return true;
    }

    public static boolean isPhoneAuthEnabled() {
        return true;
    }
}
