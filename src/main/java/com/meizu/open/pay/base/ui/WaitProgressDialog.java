/*
 * LoadingDialog subclass built from a Context, adding no behaviour.
 */
package com.meizu.open.pay.base.ui;

import android.content.Context;

import com.meizu.common.app.LoadingDialog;

public class WaitProgressDialog extends LoadingDialog {
    public WaitProgressDialog(Context context) {
        super(context);
    }
}
