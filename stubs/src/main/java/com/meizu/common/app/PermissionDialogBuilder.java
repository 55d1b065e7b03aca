// Stand-in for the Meizu common PermissionDialogBuilder: asks the user to allow network use, with an
// "always allow" check box, and reports the answer to the listener.
package com.meizu.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

public class PermissionDialogBuilder {
    public interface OnPermissionClickListener {
        void onPerMisssionClick(DialogInterface dialog, boolean isAlwaysAllow, boolean isOk);
    }

    private final Context mContext;
    private CharSequence mMessage;
    private OnPermissionClickListener mListener;

    public PermissionDialogBuilder(Context context) {
        mContext = context;
    }

    public PermissionDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public PermissionDialogBuilder setOnPermissonListener(OnPermissionClickListener listener) {
        mListener = listener;
        return this;
    }

    public AlertDialog create() {
        final CheckBox always = new CheckBox(mContext);
        int remember = mContext.getResources().getIdentifier("mc_pm_dlg_remember", "string", mContext.getPackageName());
        if (remember != 0) always.setText(remember);
        always.setChecked(true);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onPerMisssionClick(dialog, always.isChecked(), which == DialogInterface.BUTTON_POSITIVE);
                }
            }
        };
        return new AlertDialog.Builder(mContext)
                .setMessage(mMessage)
                .setView(always)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, click)
                .setNegativeButton(android.R.string.cancel, click)
                .create();
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
