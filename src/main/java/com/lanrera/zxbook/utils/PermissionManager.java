/*
 * Remembers whether the user accepted the agreement. createPermissionDialog builds an
 * AgreementDialog whose listener stores acceptance in the preferences only for the positive button
 * and dismisses on any button. hasPermission reads that flag, which is false until accepted, and
 * showPermissionDialog builds and shows the dialog in one step.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrera.zxbook.AgreementDialog;

/**
 * The user's consent to the user agreement and privacy policy, asked once with the
 * AgreementDialog: agreeing is remembered, declining only closes the dialog.
 */
public class PermissionManager {
    private static final String KEY_AGREEMENT_ACCEPTED = "agreement_accepted";
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission() {
        return PreferenceUtil.getBoolean(KEY_AGREEMENT_ACCEPTED, false);
    }

    public Dialog createPermissionDialog(Activity activity) {
        AgreementDialog dialog = new AgreementDialog(activity);
        // Declining stores nothing, so hasPermission stays false and the dialog can be offered
        // again.
        dialog.setOnClickListener((d, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PreferenceUtil.putBoolean(KEY_AGREEMENT_ACCEPTED, true);
            }
            d.dismiss();
        });
        return dialog;
    }

    public Dialog showPermissionDialog(Activity activity) {
        Dialog dialog = createPermissionDialog(activity);
        // Returned so the caller can keep hold of the dialog or dismiss it.
        dialog.show();
        return dialog;
    }
}
