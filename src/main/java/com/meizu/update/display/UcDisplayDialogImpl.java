package com.meizu.update.display;

import android.app.AlertDialog;

import com.meizu.update.UcDisplayDialog;

/**
 * Wraps a shown AlertDialog together with its force-update and system-alert flags.
 */
public class UcDisplayDialogImpl implements UcDisplayDialog {
    private final AlertDialog dialog;
    private final boolean forceUpdate;
    private final boolean systemAlert;

    public UcDisplayDialogImpl(AlertDialog dialog, boolean forceUpdate, boolean systemAlert) {
        this.dialog = dialog;
        this.forceUpdate = forceUpdate;
        this.systemAlert = systemAlert;
    }

    @Override
    public boolean isSystemAlert() {
        return systemAlert;
    }

    @Override
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Returns false instead of throwing when the dialog cannot be dismissed.
     */
    @Override
    public boolean dismiss() {
        boolean suc = true;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            suc = false;
        }
        return suc;
    }
}
