/*
 * Provides static entry points for starting payments and for checking what the installed account
 * packages support. Each pay method forwards to PayPlatformImpl with fixed coupon arguments: the
 * plain variants send no coupon and show the coupon choice, while the PreSelectCoupon variants
 * send the caller's coupon and hide the choice. Each availability check compares installed version
 * codes against a fixed threshold. A missing package reads as 0, so it fails all of these checks.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

public class MzPayPlatform {
    /**
     * Uses the OutTradeOrderInfo order object and PayListener instead of an order string.
     */
    @Deprecated
    public static final void pay(Activity activity, OutTradeOrderInfo orderInfo, PayListener listener) {
        PayPlatformImpl.pay(activity, orderInfo, listener);
    }

    public static final void flymePay(Activity activity, String orderInfo, FlymePayListener listener) {
        PayPlatformImpl.pay(activity, orderInfo, null, true, listener);
    }

    public static final void flymePayPreSelectCoupon(Activity activity, String orderInfo, String selectedCoupon, FlymePayListener listener) {
        PayPlatformImpl.pay(activity, orderInfo, selectedCoupon, false, listener);
    }

    public static final void extPay(Activity activity, String orderInfo, ExtPayListener listener) {
        PayPlatformImpl.extPay(activity, orderInfo, null, true, listener);
    }

    public static final void extPayPreSelectCoupon(Activity activity, String orderInfo, String selectedCoupon, ExtPayListener listener) {
        PayPlatformImpl.extPay(activity, orderInfo, selectedCoupon, false, listener);
    }

    /**
     * Returns true from account version code 100 upward; version 99 or a missing package gives
     * false.
     */
    public static final boolean serviceAvailable(Context context) {
        int verCode = getAccountVersionCode(context);
        return (verCode >= 100);
    }

    public static final boolean isFlowPayAvailable(Context context) {
        int verCode = getAccountVersionCode(context);
        return (verCode >= 134);
    }

    public static final boolean isExtPayAvailable(Context context) {
        int verCode = getAccountVersionCode(context);
        return (verCode >= 560);
    }

    /**
     * Both packages must qualify. For example, account 600 with pay 15 returns false, and account
     * 560 with pay 20 returns true. The pay package is only queried after the account check
     * passes.
     */
    public static final boolean isCouponPayEnable(Context context) {
        int verCode = getAccountVersionCode(context);
        if (verCode >= 560) {
            verCode = getAccountPayVersionCode(context);
            if (verCode >= 20)
                return true;
        }
        return false;
    }

    // Returns 0 when the package is not installed or cannot be queried.
    private static final int getAccountVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.meizu.account", 0);
            if (packageInfo != null)
                versionCode = packageInfo.versionCode;
        } catch (Exception e) {}
        return versionCode;
    }

    /**
     * Does the same lookup as getAccountVersionCode for the separate pay package, and also gives 0
     * when the package is absent or the lookup throws.
     */
    private static final int getAccountPayVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.meizu.account.pay", 0);
            if (packageInfo != null)
                versionCode = packageInfo.versionCode;
        } catch (Exception e) {}
        return versionCode;
    }
}
