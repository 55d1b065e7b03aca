/*
 * Connects the payment plugin to a channel client. startPay sets up the plugin with a loading
 * dialog and this object as its result receiver, then submits the order. The plugin reports back
 * through onIpaynowTransResult, which uses NowpayResult to turn the response into exactly one call
 * to one of the three abstract hooks that a subclass implements. releasePay detaches the dialog
 * and the receiver once the payment is done.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.meizu.pay_base_channel.PayChannelLoger;

abstract class NowpayComponentHelper implements ReceivePayResult {

    private Activity activity;

    private WechatPayPlugin wechatPayPlugin;

    NowpayComponentHelper(Activity activity) {
        this.activity = activity;
    }

    public void startPay(String order) {
        PayChannelLoger.w("NowpayComponentHelper", "init nowpay instance");
        wechatPayPlugin = WechatPayPlugin.getInstance();
        wechatPayPlugin.init(activity);
        wechatPayPlugin.setCustomDialog(new NowpayLoading(activity)).setCallResultReceiver(this);
        wechatPayPlugin.pay(order);
    }

    public void releasePay() {
        if (wechatPayPlugin != null) {
            PayChannelLoger.w("NowpayComponentHelper", "release nowpay instance");
            // Clears the dialog and receiver on the plugin object before dropping the field, so
            // the plugin no longer points at this helper or its activity; a second call does
            // nothing because the field is then null.
            wechatPayPlugin.setCustomDialog(null).setCallResultReceiver(null);
            wechatPayPlugin = null;
        }
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        if (responseParams == null) {
            PayChannelLoger.e("NowpayComponentHelper", "onIpaynowTransResult result ResponseParams is null!");
            // A null response is reported as a failure with code "-1" and the generic
            // unknown-error text, so the subclass still gets exactly one hook call.
            onPayFailed("-1", activity.getString(R.string.pay_base_channel_pay_unknown_error));
            return;
        }

        new NowpayResult(responseParams.respCode, responseParams.respMsg, responseParams.errorCode)
                .parseResult(activity, new NowpayResult.Result() {
                    @Override
                    public void onNowPaySuccess(String result) {
                        onPaySuccess(result);
                    }

                    @Override
                    public void onNowPayCanceled() {
                        onPayCanceled();
                    }

                    @Override
                    public void onNowPayError(String result, String reason) {
                        onPayFailed(result, reason);
                    }
                });
    }

    protected abstract void onPaySuccess(String result);

    protected abstract void onPayCanceled();

    protected abstract void onPayFailed(String result, String reason);
}
