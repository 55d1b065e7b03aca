package com.lanrera.zxbook.common.share;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Asks which platform to share to and tells the listener.
 */
public class ShareDialog {
    private final AlertDialog dialog;
    private ShareListener2 listener;

    public ShareDialog(Activity activity) {
        SharePlatform[] platforms = SharePlatform.values();
        String[] names = activity.getResources().getStringArray(com.lanrera.zxbook.R.array.zx_share_platforms);
        dialog = new AlertDialog.Builder(activity).setItems(names, (d, which) -> {
            if (listener != null) {
                listener.onShare(platforms[which]);
            }
        }).create();
    }

    public void setShareListener(ShareListener2 listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
