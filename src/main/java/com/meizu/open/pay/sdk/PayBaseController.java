/*
 * Runs one payment for one package. init stores the request, pay opens the payment page built from
 * it, and returnResult later posts the outcome to the main thread, delivers it through the request
 * and removes this controller from PayControllerBuilder. thirdPartPay creates a
 * ThirdPartyPayController for the chosen channel, and destroy tears it down.
 */
package com.meizu.open.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.open.pay.hybrid.ui.PayAlertActivity;
import com.meizu.open.pay.sdk.charge.ChargeLoger;
import com.meizu.open.pay.sdk.data.ChargeInfo;
import com.meizu.pay_base_channel.ChannelPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBaseController {

    private static final String TAG = PayBaseController.class.getSimpleName();

    protected PayRequestInfo mRequestInfo;

    protected ThirdPartyPayController mThirdPartyPayController;

    /**
     * Bound to the main looper, so results reach the caller's listener on the UI thread whatever
     * thread returnResult is called from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected PayBaseController() {}

    public void init(PayRequestInfo requestInfo) {
        this.mRequestInfo = requestInfo;
    }

    public void pay(final Activity activity) {
        // init must come first; without a request, the call is only logged and no page opens.
        if (mRequestInfo == null) {
            ChargeLoger.e("Can not invoke pay() without calling init() ! ! !");
            return;
        }

        initAndShowOrder(activity);
    }

    protected void initAndShowOrder(Activity activity) {
        Intent mainIntent = PayAlertActivity.generatePayMainIntent(activity, mRequestInfo.getInitUrl(),
                    mRequestInfo.getInitDataStr(activity), mRequestInfo.getPkgName());
            activity.startActivity(mainIntent);
    }

    /**
     * 支付入口
     * @param payType   pay_type
     * @param orderInfo 第三方支付的orderInfo
     * @param result    支付结果得回调
     */
    public void thirdPartPay(Activity activity,String payType, JSONObject orderInfo, final ThirdPartyPayController.PayResult result) {
        mThirdPartyPayController = new ThirdPartyPayController(activity);
        // An empty pay type is only logged; the call still goes on to payByThirdParty with it.
        if (TextUtils.isEmpty(payType)) {
            ChargeLoger.e("unknown pay type:" + payType);
        }

        try {
            // A JSONException while building ChargeInfo skips the channel call and goes to the
            // catch below.
            ChargeInfo chargeInfo = new ChargeInfo(orderInfo);
            mThirdPartyPayController
                    .payByThirdParty(
                            payType,
                            new ChannelPayInfo(chargeInfo.chargeOrderId,chargeInfo.query,chargeInfo.paymentType),
                            result);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed orderInfo is logged and reported to result as a failed payment.
            ChargeLoger.e(TAG, "Parse third party orderInfo to jsonObj error!!!");
            result.onResult(ThirdPartyPayController.RESULT_FAILED, new ChannelPayInfo(null, null, null), e.getMessage());
        }
    }

    public void returnResult(final int code, final JSONObject orderInfo, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the posted task, when the result is delivered, not
                // when it was posted.
                if(mRequestInfo != null) {
                    mRequestInfo.onPayResult(code, msg);
                    // Destroying after delivery removes this controller from the map and tears
                    // down its third-party controller, so the package's next payment gets a new
                    // controller.
                    PayControllerBuilder.destroy(mRequestInfo.getPkgName());
                }
            }
        });
    }

    public void returnResult(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRequestInfo != null) {
                    mRequestInfo.onPayResult(code, msg);
                    PayControllerBuilder.destroy(mRequestInfo.getPkgName());

                }
            }
        });
    }

    public void destroy() {
        if (mThirdPartyPayController != null)
            mThirdPartyPayController.destroy();
    }
}
