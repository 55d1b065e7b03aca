/*
 * Public entry points for payment and auto-pay permission. Each pay method logs the SDK version
 * and then picks a route. When the H5 page debug switch is on or coupon pay is disabled, it goes
 * through OpenPaySDK's hybrid pages using the token. Otherwise it hands the order to the platform
 * implementation, which receives no token. requestAutoPayPermission always takes the hybrid route.
 */
package com.meizu.open.pay.sdk;

import android.app.Activity;
import android.util.Log;

import com.meizu.account.pay.ExtPayListener;
import com.meizu.account.pay.FlymePayListener;
import com.meizu.account.pay.MzPayPlatform;
import com.meizu.account.pay.OutTradeOrderInfo;
import com.meizu.account.pay.PayListener;
import com.meizu.account.pay.PayPlatformImpl;
import com.meizu.open.pay.hybrid.PageConstants;

public class MzOpenPayPlatform {

    /**
     * Behaves the same as openPay; both differ from flymePay only in taking an OutTradeOrderInfo
     * object and a PayListener.
     */
    @Deprecated
    public static void openPlatformPay(Activity activity, OutTradeOrderInfo orderInfo, String token, PayListener listener) {
        logVersion();
        // The debug check is evaluated first, so when debug is on the coupon-pay check is never
        // called.
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            OpenPaySDK.pay(activity, orderInfo, token, listener);
        }else{
            PayPlatformImpl.pay(activity, orderInfo, listener);
        }
    }

    @Deprecated
    public static void openPay(Activity activity, OutTradeOrderInfo orderInfo, final String token,
                               PayListener listener) {
        logVersion();
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            OpenPaySDK.pay(activity, orderInfo, token, listener);
        }else{
            PayPlatformImpl.pay(activity, orderInfo, listener);
        }
    }

    public static final void flymePay(Activity activity, String orderInfo, String token,
                                      FlymePayListener listener) {
        logVersion();
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            // No coupon is preselected and true is passed as couponDisable, whereas
            // flymePayPreSelectCoupon passes its coupon with false.
            OpenPaySDK.pay(activity, orderInfo, null, true, token, listener);
        }else{
            MzPayPlatform.flymePay(activity, orderInfo, listener);
        }
    }

    public static final void flymePayPreSelectCoupon(Activity activity, String orderInfo,
            String preSelectedCoupon, String token, FlymePayListener listener) {
        logVersion();
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            OpenPaySDK.pay(activity, orderInfo, preSelectedCoupon, false, token, listener);
        }else{
            MzPayPlatform.flymePayPreSelectCoupon(activity, orderInfo, preSelectedCoupon, listener);
        }
    }

    public static void extOpenPay(Activity activity, String orderInfo, String token,
                               ExtPayListener listener) {
        logVersion();
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            // Uses the same null coupon and true flag as flymePay, but goes to the external-pay
            // page.
            OpenPaySDK.extPay(activity, orderInfo, null, true, token, listener);
        }else{
            PayPlatformImpl.extPay(activity, orderInfo, null, true, listener);
        }
    }

    public static final void extPayPreSelectCoupon(Activity activity, String orderInfo,
            String preSelectedCoupon, String token, ExtPayListener listener) {
        logVersion();
        if(PageConstants.isH5PageDebug(activity) || !MzPayPlatform.isCouponPayEnable(activity)){
            OpenPaySDK.extPay(activity, orderInfo, preSelectedCoupon, false, token, listener);
        }else{
            PayPlatformImpl.extPay(activity, orderInfo, preSelectedCoupon, false, listener);
        }
    }

    /**
     * @param initData              json string字符串
     * @param listener              回调信息，code取值见{@link ActionResultCode}
     */
    public static void requestAutoPayPermission(Activity activity, String initData,
                                    String accessToken, IResultListener listener) {
        logVersion();
        // There is no route check here: the permission request always uses the hybrid action page,
        // and its result codes come from ActionResultCode.
        OpenPaySDK.requestAction(activity, initData, accessToken, listener);
    }

    /**
     * Logged at info level on every public call, so the SDK version appears in the log.
     */
    private static void logVersion() {
        Log.i("MzOpenPayPlatform",
                "open pay version : 4.0.4");
    }
}
