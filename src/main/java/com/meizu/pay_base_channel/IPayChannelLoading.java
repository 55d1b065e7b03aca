/*
 * Progress indicator contract; DefaultPayChannelLoading implements it over a ProgressDialog.
 */
package com.meizu.pay_base_channel;

/**
 * 支付进度条接口
 */
public interface IPayChannelLoading {
    void show();

    boolean isShowing();

    void setMessage(String message);

    void dismiss();

    void setCancelable(boolean isCancelable);
}
