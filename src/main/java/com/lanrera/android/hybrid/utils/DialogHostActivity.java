/*
 * Lets an AlertDialog be shown from a non-Activity context. ActivityDialogBuilder.show parks the
 * builder in a static map under a fresh id and starts this translucent activity, passing the id in
 * the SN_KEY extra. onCreate looks the builder up, points it at a themed context around this
 * activity through reflection, and shows the dialog. Dismissing the dialog finishes the activity,
 * and finish removes the map entry.
 */
package com.lanrera.android.hybrid.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.reflection.helper.core.ObjectReflector;
import com.reflection.helper.core.StaticReflector;
import com.lanrera.android.logger.Logger;

import java.util.HashMap;

public class DialogHostActivity extends Activity {

    /**
     * Written by ActivityDialogBuilder.show and read by onCreate; finish removes the entry for
     * this host's id.
     */
    private static HashMap<Long, ActivityDialogBuilder> pendingDialogs = new HashMap<>();
    private long dialogId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        SystemBarUtils.setTranslucent(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        // The id defaults to 0 when the extra is missing. A missing id or entry makes get return
        // null, and the resulting NullPointerException is caught below, logged, and the activity
        // finished.
        dialogId = getIntent().getLongExtra("SN_KEY", 0);
        try {
            pendingDialogs.get(dialogId).createThemedDialog(this);
        } catch (Exception e) {
            Logger.e("ActivityDialog", "onCreate, init Error: " + e.toString());
            finish();
        }
    }

    @Override
    public void finish() {
        // Runs on every exit path, both the error path in onCreate and dialog dismissal, so the
        // builder's map entry is released.
        pendingDialogs.remove(dialogId);
        super.finish();
    }

    public static class ActivityDialogBuilder extends AlertDialog.Builder {
        private DialogInterface.OnDismissListener dismissListener = null;
        private Context context = null;

        /**
         * The standard setter is routed through setDismissListener so the listener is also
         * remembered. createThemedDialog replaces the dialog's dismiss listener and must call this
         * one itself.
         */
        @Override
        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            return setDismissListener(listener);
        }

        public ActivityDialogBuilder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public AlertDialog create() {
            // Building is allowed only on an Activity context; non-Activity callers must use show,
            // which defers creation to the host activity.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("Do not Supoort create!!");
            }
            return super.create();
        }

        public ActivityDialogBuilder setDismissListener(DialogInterface.OnDismissListener l) {
            dismissListener = l;
            super.setOnDismissListener(l);
            return this;
        }

        @Override
        public AlertDialog show() {
            if (context instanceof Activity) {
                return super.show();
            } else {
                // The current time is used as the id and incremented until free. For example, two
                // shows in the same millisecond t get ids t and t+1.
                long dialogId = System.currentTimeMillis();
                while (pendingDialogs.containsKey(dialogId)) dialogId++;
                pendingDialogs.put(dialogId, this);
                Intent intent = new Intent(context, DialogHostActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SN_KEY", dialogId);
                context.startActivity(intent);
                // Returns null on this path because the dialog is only built later in the host
                // activity, so callers must handle a null result.
                return null;
            }
        }

        // Swaps the builder's context for a themed one bound to the host activity, then shows the dialog
        private AlertDialog createThemedDialog(final Activity activity) throws Exception {
            ObjectReflector thisReflector = new ObjectReflector(AlertDialog.Builder.class, this);
            StaticReflector activityDialogResolve = new StaticReflector(AlertDialog.class);
            // Calls AlertDialog's static resolveDialogTheme by reflection to turn
            // THEME_DEVICE_DEFAULT_LIGHT into a theme resource for this activity.
            int dialogTheme = (int) activityDialogResolve.invokeStatic("resolveDialogTheme", new Object[]{Context.class, activity, int.class, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT});
            Context themeContext = new ContextThemeWrapper(activity, dialogTheme);
            // Replaces mContext inside the builder's P field with the themed activity context, so
            // the dialog is built on the host activity instead of the builder's original context.
            ObjectReflector PReflector = new ObjectReflector(thisReflector.getField("P"));
            PReflector.setField("mContext", themeContext);
            // Calls super.create to skip this class's create override, which would throw because
            // the builder's own context field still holds the non-Activity context.
            AlertDialog dialog = super.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    // Finishing the host after the caller's listener runs also removes the pending
                    // entry through finish.
                    activity.finish();
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
