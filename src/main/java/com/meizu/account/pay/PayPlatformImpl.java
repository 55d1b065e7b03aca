/*
 * Each call creates one controller that matches the listener type and starts its request at once,
 * without keeping the controller. For the Flyme and ext paths, the constructor checks run first,
 * so bad arguments throw before any request starts.
 */
package com.meizu.account.pay;

import android.app.Activity;

public class PayPlatformImpl {
    public static final void pay(Activity activity, OutTradeOrderInfo tradeOrderInfo, PayListener listener) {
        SystemPayController pay = new SystemPayController(activity, tradeOrderInfo, listener);
        pay.startRequest();
    }

    public static final void pay(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, FlymePayListener listener) {
        FlymePayController pay = new FlymePayController(activity, orderInfo, selectedCoupon, showCoupon, listener);
        pay.startRequest();
    }

    public static final void extPay(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, ExtPayListener listener) {
        ExtPayController pay = new ExtPayController(activity, orderInfo, selectedCoupon, showCoupon, listener);
        pay.startRequest();
    }
}
