/*
 * Default IPayChannelLoading: each method forwards directly to a single ProgressDialog created in
 * the constructor from the supplied Context and kept for the object's lifetime.
 */
package com.meizu.pay_base_channel;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 默认三方支付进度条实现
 */
public class DefaultPayChannelLoading implements IPayChannelLoading {

    private ProgressDialog progressDialog;

    public DefaultPayChannelLoading(Context context) {
        // The dialog is built once here, so show and dismiss act on this same instance and never
        // create another.
        progressDialog = new ProgressDialog(context);
    }

    public void show() {
        progressDialog.show();
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void dismiss() {
        progressDialog.dismiss();
    }

    public void setCancelable(boolean isCancelable) {
        progressDialog.setCancelable(isCancelable);
    }
}
