/*
 * Channel client that hands the payment to a NowpayComponentHelper built in the constructor. The
 * helper's hooks forward success, cancel and failure to the base class's notify methods. invokePay
 * starts the payment with the charge info's query string. release tears the helper down, so
 * invokePay must not run after it.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;

public class NowpayWxClient extends ThirdPartyBaseClient {

    private NowpayComponentHelper componentHelper;

    public NowpayWxClient(Activity act, Handler handler, IPayResultListener listener, String chargeInfo) {
        super(act, handler, listener, chargeInfo);
        componentHelper = new NowpayComponentHelper(act) {
            @Override
            protected void onPaySuccess(String result) {
                notifySuccess();
            }

            @Override
            protected void onPayCanceled() {
                notifyCanceled();
            }

            @Override
            protected void onPayFailed(String result, String reason) {
                // A failure with an empty reason is logged and reported as a cancel rather than an
                // error; only a non-empty reason reaches notifyError.
                if (!TextUtils.isEmpty(reason)) {
                    PayChannelLoger.e("NowpayWxClient", result, reason);
                    notifyError(reason);
                } else {
                    PayChannelLoger.e("NowpayWxClient", result, reason);
                    notifyCanceled();
                }
            }
        };
    }

    @Override
    protected void invokePay() {
        componentHelper.startPay(mChargeInfo.query);
    }

    @Override
    public void release() {
        componentHelper.releasePay();
        componentHelper = null;
    }
}
