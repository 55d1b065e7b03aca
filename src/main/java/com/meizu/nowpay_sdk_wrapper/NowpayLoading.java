/*
 * Adapts the plugin's loading-dialog interface to the channel's own loading view. The message is
 * kept in a field, so text set before show is applied when the view is built. Each show builds a
 * new view and closes any earlier one. The other calls act only on a view that exists and is
 * showing.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.content.Context;

import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;
import com.meizu.pay_base_channel.IPayChannelLoading;
import com.meizu.pay_base_channel.PayChannelManager;

public class NowpayLoading implements IpaynowLoading {

    private Context context;
    private String message;
    private IPayChannelLoading loading;

    public NowpayLoading(Context activity) {
        this.context = activity;
    }

    @Override
    public void setLoadingMsg(String message) {
        this.message = message;
        if (loading != null && loading.isShowing()) {
            loading.setMessage(this.message);
        }
    }

    @Override
    public Object show() {
        recreateLoading();
        loading.show();
        return loading;
    }

    @Override
    public boolean isShowing() {
        return loading != null && loading.isShowing();
    }

    @Override
    public void dismiss() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private void recreateLoading() {
        if (null != loading) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }

        // A fresh view is taken from the manager's builder on every show, so settings made on an
        // earlier view do not carry over; only the cached message is reapplied.
        loading = PayChannelManager.getPayLoadingBuilderInstance().instancePayChannelLoading(context);
        loading.setCancelable(false);
        loading.setMessage(message);
    }
}
