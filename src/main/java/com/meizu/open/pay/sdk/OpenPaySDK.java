/*
 * Validates pay and action requests and hands them to PayHybridSdk. Every public method first
 * applies a global one-second throttle, then checks the listener, activity, token and order data
 * for null or empty values, and only then starts the hybrid flow. Each failure is reported through
 * the caller's listener, except a missing listener, which is only logged. The pay variants wrap
 * the caller's listener in a PayHybridResultListener so that results come back in the caller's
 * listener type.
 */
package com.meizu.open.pay.sdk;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.pay.ExtPayListener;
import com.meizu.account.pay.FlymePayListener;
import com.meizu.account.pay.OutTradeOrderInfo;
import com.meizu.account.pay.PayListener;
import com.meizu.alipay_sdk_wrapper.AlipayFactory;
import com.meizu.nowpay_sdk_wrapper.NowpayFactory;
import com.meizu.open.pay.R;
import com.meizu.open.pay.sdk.data.OpenPayOrderInfo;

public class OpenPaySDK {

    /**
     * Elapsed-realtime timestamp of the last accepted request. It is shared by every entry point,
     * so a pay call also throttles an action call made within the same second.
     */
    private static long lastRequestTime = 0;

    static {
        // Runs once, when the class is first initialized, so both factory init calls happen before
        // any request below is handled.
        AlipayFactory.init();
        NowpayFactory.init();
    }

    private static boolean checkPayParams(Activity activity,
                                          OutTradeOrderInfo orderInfo,
                                          String token,
                                          PayListener listener){

        // The checks stop at the first failure, so the listener gets at most one error per call.
        boolean couldInvoke = true;
        // The listener is checked first because every other failure is reported through it; with
        // no listener, the call is just dropped.
        if (listener == null) {
            Log.e("OpenPaySDK", "PayListener cant be null !!!");
            couldInvoke = false;
        } else if (activity == null) {
            Log.e("OpenPaySDK", "Activity cant be null !!!");
            // The message here is a literal because no string resource can be loaded without an
            // activity.
            listener.onPayResult(3,
                    orderInfo, "请求参数错误");
            couldInvoke = false;
        } else if (TextUtils.isEmpty(token)) {
            Log.e("OpenPaySDK", "Token cant be null !!!");
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        } else if (orderInfo == null) {
            Log.e("OpenPaySDK", "OrderInfo cant be null !!!");
            listener.onPayResult(3,
                    null, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        }
        return couldInvoke;
    }

    private static boolean checkExtPayParams(Activity activity,
                                             String orderInfo, String token,
                                             ExtPayListener listener){
        boolean couldInvoke = true;
        if (listener == null) {
            Log.e("OpenPaySDK", "ExtPayListener cant be null !!!");
            couldInvoke = false;
        } else if (activity == null) {
            Log.e("OpenPaySDK", "Activity cant be null !!!");
            listener.onPayResult(3,
                    orderInfo, "请求参数错误");
            couldInvoke = false;
        } else if (TextUtils.isEmpty(token)) {
            Log.e("OpenPaySDK", "Token cant be null !!!");
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        } else if (TextUtils.isEmpty(orderInfo)) {
            Log.e("OpenPaySDK", "OrderInfo cant be null !!!");
            listener.onPayResult(3,
                    null, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        }
        return couldInvoke;
    }

    /**
     * Applies the same checks and messages as checkExtPayParams, but to a FlymePayListener.
     */
    private static boolean checkFlymePayParams(Activity activity,
                                             String orderInfo, String token,
                                             FlymePayListener listener){
        boolean couldInvoke = true;
        if (listener == null) {
            Log.e("OpenPaySDK", "ExtPayListener cant be null !!!");
            couldInvoke = false;
        } else if (activity == null) {
            Log.e("OpenPaySDK", "Activity cant be null !!!");
            listener.onPayResult(3,
                    orderInfo, "请求参数错误");
            couldInvoke = false;
        } else if (TextUtils.isEmpty(token)) {
            Log.e("OpenPaySDK", "Token cant be null !!!");
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        } else if (TextUtils.isEmpty(orderInfo)) {
            Log.e("OpenPaySDK", "OrderInfo cant be null !!!");
            listener.onPayResult(3,
                    null, activity.getString(R.string.orderInfoIncomplete));
            couldInvoke = false;
        }
        return couldInvoke;
    }

    private static boolean checkActionParams(Activity activity,
                                             String initData, String token,
                                             IResultListener listener){
        boolean couldInvoke = true;
        if (listener == null) {
            Log.e("OpenPaySDK", "Listener cant be null !!!");
            couldInvoke = false;
        } else if (activity == null) {
            Log.e("OpenPaySDK", "Activity cant be null !!!");
            // All action failures use the same code and fixed message, unlike the pay checks,
            // which load an order-incomplete resource.
            listener.onResult(ActionResultCode.RESULT_CODE_INVOKE_PARAM_ERROR, "请求参数错误");
            couldInvoke = false;
        } else if (TextUtils.isEmpty(token)) {
            Log.e("OpenPaySDK", "Token cant be null !!!");
            listener.onResult(ActionResultCode.RESULT_CODE_INVOKE_PARAM_ERROR, "请求参数错误");
            couldInvoke = false;
        } else if (TextUtils.isEmpty(initData)) {
            Log.e("OpenPaySDK", "OrderInfo cant be null !!!");
            listener.onResult(ActionResultCode.RESULT_CODE_INVOKE_PARAM_ERROR, "请求参数错误");
            couldInvoke = false;
        }
        return couldInvoke;
    }

    public static void pay(final Activity activity,
                           final OutTradeOrderInfo orderInfo,
                           String token,
                           final PayListener listener) {
        // The throttle runs before the parameter checks, so even a call that then fails validation
        // starts a new one-second window. On the pay paths, a too-fast call is reported with code
        // 3.
        if (isRequestTooFast()) {
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.request_too_fast));
        } else {
            if (checkPayParams(activity,orderInfo,token,listener)) {
                // The order object is serialized to a parameter string, no coupon is preselected
                // and couponDisable is true, matching the arguments flymePay uses.
                PayHybridSdk.pay(activity, OpenPayOrderInfo.toParamStr(orderInfo),
                        null,true, token, activity.getPackageName(),
                        new PayHybridResultListener() {
                    @Override
                    public void onPayResult(int code, String orderId, String msg) {
                        // The hybrid orderId is ignored; the caller gets back the same
                        // OutTradeOrderInfo object it passed in.
                        listener.onPayResult(code, orderInfo, msg);
                    }
                });
            }
        }
    }

    public static void pay(final Activity activity,
                           final String orderInfo,
                           final String preSelectedCoupon,
                           final boolean couponDisable,
                           String token,
                           final FlymePayListener listener) {
        if (isRequestTooFast()) {
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.request_too_fast));
        } else {
            // Flyme and ext pay pass the caller's coupon and couponDisable through unchanged.
            if(checkFlymePayParams(activity, orderInfo, token, listener)){
                PayHybridSdk.pay(activity, orderInfo,preSelectedCoupon, couponDisable, token,
                        activity.getPackageName(), new PayHybridResultListener() {
                    @Override
                    public void onPayResult(int code, String orderId, String msg) {
                        // Here the order string from the hybrid flow is passed through unchanged.
                        listener.onPayResult(code, orderId, msg);
                    }
                });
            }
        }
    }

    public static void extPay(final Activity activity,
                           final String orderInfo, String preSelectedCoupon, boolean couponDisable, String token,
                           final ExtPayListener listener) {
        if (isRequestTooFast()) {
            listener.onPayResult(3,
                    orderInfo, activity.getString(R.string.request_too_fast));
        } else {
            if(checkExtPayParams(activity,orderInfo,token,listener)){
                PayHybridSdk.extPay(activity, orderInfo, preSelectedCoupon, couponDisable, token,
                        activity.getPackageName(), new PayHybridResultListener(){
                            @Override
                            public void onPayResult(int code, String orderId, String msg) {
                                listener.onPayResult(code, orderId, msg);
                            }
                        });
            }
        }
    }

    public static void requestAction(final Activity activity,
                                     final String initData,
                                     final String accessToken,
                                     final IResultListener listener) {
        if (isRequestTooFast()) {
            // Action requests report throttling with RESULT_CODE_INVOKE_TOO_FAST, 2, rather than
            // the 3 used by the pay methods.
            listener.onResult(ActionResultCode.RESULT_CODE_INVOKE_TOO_FAST, activity.getString(R.string.request_too_fast));
        } else {
            if(checkActionParams(activity,initData,accessToken,listener)){
                // The caller's IResultListener is passed straight through; it needs no wrapper
                // because action results already use that type.
                PayHybridSdk.requestAction(activity, initData, accessToken, activity.getPackageName(), listener);
            }
        }
    }

    private static boolean isRequestTooFast() {
        long now = SystemClock.elapsedRealtime();
        // A rejected call does not move lastRequestTime. With the last accepted call at 5000 ms, a
        // call at 5600 is refused (600 < 1000) and one at 6100 is accepted (1100).
        if(Math.abs(now - lastRequestTime) < 1000) {
            Log.e("OpenPaySDK", "request too fast !");
            return true;
        } else {
            lastRequestTime = now;
            return false;
        }
    }
}
