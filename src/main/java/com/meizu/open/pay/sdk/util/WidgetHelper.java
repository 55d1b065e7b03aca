/*
 * Small UI helpers: one hides the soft keyboard for the focused view among several, and one builds
 * a preconfigured wait dialog.
 */
package com.meizu.open.pay.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meizu.open.pay.base.ui.WaitProgressDialog;
import com.meizu.pay_hybrid.R;

public class WidgetHelper {

	public static boolean closeInputMethod(Context context, View... views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without arguments reports whether any view is active for the input method. If
        // none is, nothing is hidden and false is returned.
        boolean isOpen= imm.isActive();
        if(isOpen) {
            for(View view : views){
                // Only the first focused view is used: its window token hides the keyboard and the
                // hide result is returned. If no view is focused, the result is false.
                if(view.hasFocus()){
                    return imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        }
        return false;
    }

    public static WaitProgressDialog getWaitProgressDialog(Context ctx){
        // A new dialog is built on each call and is not shown. It can be cancelled with back, but
        // not by touching outside.
        WaitProgressDialog mWaitProgressDialog = new WaitProgressDialog(ctx);
        mWaitProgressDialog.setMessage(ctx.getResources().getString(R.string.WaitTip));
        mWaitProgressDialog.setCancelable(true);
        mWaitProgressDialog.setCanceledOnTouchOutside(false);
        return  mWaitProgressDialog;
    }

}
