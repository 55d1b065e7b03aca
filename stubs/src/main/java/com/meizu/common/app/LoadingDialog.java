// Stand-in for the Meizu common LoadingDialog: an indeterminate progress dialog with a message.
package com.meizu.common.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        return show(context, title, message, cancelable, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
