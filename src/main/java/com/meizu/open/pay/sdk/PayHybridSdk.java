/*
 * Starts hybrid pay and action flows per package. The pay methods reuse the package's
 * PayBaseController and give it a new request, while requestAction allows one action in flight per
 * package.
 */
package com.meizu.open.pay.sdk;

import android.app.Activity;

import com.meizu.pay_hybrid.R;

public class PayHybridSdk {
    public static void pay(Activity activity, String orderInfo, String preSelectedCoupon, boolean couponDisable, String token, String pkgName, PayHybridResultListener listener) {
        // An existing controller for the package is reused, and init replaces any request it held
        // before.
        PayBaseController payController = PayControllerBuilder.getInstance(pkgName);
        payController.init(BaseFlymePayRequestInfo.instanceFlymePayRequestInfo(orderInfo, token, preSelectedCoupon, pkgName, couponDisable, listener));
        payController.pay(activity);
    }

    public static void extPay(Activity activity, String orderInfo, String preSelectedCoupon, boolean couponDisable, String token, String pkgName,
                           PayHybridResultListener listener){
        final PayBaseController payController = PayControllerBuilder.getInstance(pkgName);
        payController.init(new ExtPayRequestInfo(orderInfo, token, preSelectedCoupon, pkgName, couponDisable, listener));
        payController.pay(activity);
    }

    public static void requestAction(final Activity activity, final String initData, final String accessToken,
                                      final String pkgName, final IResultListener listener) {
        // Posted to the UI thread, so the map check below and the controller are used there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!ActionControllerBuilder.hasInstance(pkgName)) {
                    ActionController controller = ActionControllerBuilder.getInstance(pkgName);
                    String title =  activity.getString(R.string.open_pay_auto_pay_permission_title);
                    controller.doAction(activity,new AutoPayRequestInfo(listener, initData, accessToken, title, pkgName));
                } else {
                    // With an action already in flight, both callers are told the request was too
                    // fast. The earlier request receives code 2 through its controller, which then
                    // removes itself from the map unless it had already returned a result, and the
                    // new listener gets the same code directly.
                    ActionControllerBuilder.getInstance(pkgName).returnResult(
                            ActionResultCode.RESULT_CODE_INVOKE_TOO_FAST,
                            activity.getString(R.string.request_too_fast));
                    listener.onResult(ActionResultCode.RESULT_CODE_INVOKE_TOO_FAST,
                            activity.getString(R.string.request_too_fast));
                }
            }
        });
    }
}
