// Stand-in for the Meizu open pay SDK's MessageDialogBuilder: a reusable builder of message dialogs.
package com.meizu.open.pay.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialogBuilder {
    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mOkText;
    private CharSequence mCancelText;
    private DialogInterface.OnClickListener mOk;
    private DialogInterface.OnClickListener mCancel;
    private DialogInterface.OnDismissListener mDismiss;

    private MessageDialogBuilder(Context context) {
        mContext = context;
    }

    public static MessageDialogBuilder from(Context context) {
        return new MessageDialogBuilder(context);
    }

    public MessageDialogBuilder reset() {
        mTitle = mMessage = mOkText = mCancelText = null;
        mOk = mCancel = null;
        mDismiss = null;
        return this;
    }

    public MessageDialogBuilder setTitle(CharSequence title) { mTitle = title; return this; }
    public MessageDialogBuilder setMessage(CharSequence message) { mMessage = message; return this; }
    public MessageDialogBuilder setOkButton(CharSequence text, DialogInterface.OnClickListener l) { mOkText = text; mOk = l; return this; }
    public MessageDialogBuilder setCancelButton(CharSequence text, DialogInterface.OnClickListener l) { mCancelText = text; mCancel = l; return this; }
    /** A cancel button with the system "Cancel" text. */
    public MessageDialogBuilder setCancelButton(DialogInterface.OnClickListener l) { return setCancelButton(mContext.getText(android.R.string.cancel), l); }
    public MessageDialogBuilder setDismissListener(DialogInterface.OnDismissListener l) { mDismiss = l; return this; }

    public AlertDialog show() {
        AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage);
        b.setPositiveButton(mOkText != null ? mOkText : mContext.getText(android.R.string.ok), mOk);
        if (mCancelText != null) b.setNegativeButton(mCancelText, mCancel);
        if (mDismiss != null) b.setOnDismissListener(mDismiss);
        return b.show();
    }
}
