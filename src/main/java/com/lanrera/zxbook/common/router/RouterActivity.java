/*
 * Entry screen for incoming route Intents that routes only after a permission check. With
 * permission it routes at once; otherwise it shows the permission dialog and decides when the
 * dialog is dismissed, routing if permission was granted and finishing if not. Each routing pass
 * records the Uri's source parameter, hands the Intent to Router2 and finishes, so the activity
 * never stays on screen.
 */
package com.lanrera.zxbook.common.router;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.utils.PermissionManager;

public class RouterActivity extends Activity {

    /**
     * Set only when the permission dialog is shown; onDestroy dismisses it and clears the field.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionManager.getInstance().hasPermission()) {
            handleIntent(getIntent());
            return;
        }
        dialog = PermissionManager.getInstance().showPermissionDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean hasPermission = PermissionManager.getInstance().hasPermission();
                Logger.d("RouterActivity", "onDismiss: hasPermission = " + hasPermission);
                if (hasPermission) {
                    handleIntent(getIntent());
                } else {
                    finish();
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        String source = null;
        if (data != null){
            source = data.getQueryParameter("source");
        }
        // Only the Intent's data is inspected here. A Uri supplied through the _URI_ extra still
        // reaches Router2, but its source is not recorded.
        if (!TextUtils.isEmpty(source)) {
            reportSource(source);
        }

        if (!Router2.handleIntent(this, intent)){
            Logger.e("RouterActivity", "intent can not handle!");
        }
        finish();
    }

    private void reportSource(String source) {
        StatTracker2.recordSource(source);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
