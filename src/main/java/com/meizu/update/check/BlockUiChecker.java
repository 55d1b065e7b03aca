/*
 * Runs an update check on an AsyncTask while a wait dialog blocks the activity, then passes the
 * result through a BaseChecker, which was built with the checkListener below. That listener shows
 * the update UI through UpdateDisplayManager when an update exists or is required. Otherwise it
 * maps the check status onto an UpdateEndListener status. Cancelling the dialog cancels the task
 * and calls checker.endCancel.
 */
package com.meizu.update.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.display.UpdateDisplayManager;
import com.meizu.update.util.WidgetHelper;

public class BlockUiChecker {
    private Activity activity;
    private UpdateEndListener endListener;
    private AsyncTask<Void, Void, UpdateInfo> updateTask;
    private UpdateInfo updateInfo;
    private ProgressDialog waitDialog;

    private BaseChecker checker;

    public BlockUiChecker(Activity activity, UpdateEndListener endListener,
            String waitTip, long alarmMills) {
        this.activity = activity;
        this.endListener = endListener;
        // checkListener is a field initializer, so it is already assigned when the constructor
        // body passes it in here.
        checker = new BaseChecker(activity, checkListener, alarmMills);
        // A null or empty waitTip raises IllegalArgumentException, so the wait dialog is only
        // built once a message is known.
        if (TextUtils.isEmpty(waitTip)) {
        	throw new IllegalArgumentException("waitTip cant be empty!");
        }
        waitDialog = WidgetHelper.getWaitDialog(activity);
        waitDialog.setMessage(waitTip);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpdateTask();
                checker.endCancel();
            }
        });
    }

    public void startCheck() {
    	// Does nothing when the activity is gone, so no dialog is shown on a finishing or
    	// destroyed activity.
    	if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
    		return;
    	}
        showWaitDialog();
        updateTask = new AsyncTask<Void, Void, UpdateInfo>() {
            @Override
            protected UpdateInfo doInBackground(Void... params) {
                return checkInBackground(params);
            }

            @Override
            protected void onPostExecute(UpdateInfo result) {
                onCheckResult(result);
            }

            protected UpdateInfo checkInBackground(Void... params) {
                return checker.invoke(false);
            }

            protected void onCheckResult(UpdateInfo result) {
            	// Checked again after the background work because the activity may have finished
            	// while the task ran; in that case the dialog is left as it is and neither
            	// endSuccess nor endError is called.
            	if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            		return;
            	}
                dismissWaitDialog();
                if (result != null) {
                    checker.endSuccess(result);
                } else {
                    checker.endError();
                }
            }
        };
        updateTask.execute();
    }

    private void showWaitDialog() {
        if (waitDialog != null)
            waitDialog.show();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    private void cancelUpdateTask() {
        if (updateTask != null)
            updateTask.cancel(true);
    }

    private CheckListener checkListener = new CheckListener() {
        @Override
        public void onCheckEnd(int status, UpdateInfo updateInfo) {
            switch (status) {
                case 0:
                    // Kept so that notifyUpdateEnd can pass it along; for statuses 1 and 2 the
                    // field keeps whatever an earlier success stored, or null.
                    BlockUiChecker.this.updateInfo = updateInfo;
                    // Only here is the main check time stamped, and endListener is handed to
                    // UpdateDisplayManager instead of being called directly.
                    if (updateInfo.mExistsUpdate || updateInfo.mNeedUpdate) {// 有更新或强制更新
                        CheckInterval.markLastCheckUpdateTime(activity);
                        UpdateDisplayManager displayManager = new UpdateDisplayManager(
                                activity, endListener, updateInfo, false, true);
                        displayManager.display();
                    } else {
                        notifyUpdateEnd(0);
                    }
                    break;
                // Status 1 is passed through as 1 and status 2 becomes end status 4; any other
                // status produces no callback.
                case 1:
                    notifyUpdateEnd(1);
                    break;
                case 2:
                	notifyUpdateEnd(4);
                	break;
                default:
                    break;
            }
        }
    };

    private void notifyUpdateEnd(int status) {
        if (endListener != null)
            endListener.onUpdateEnd(status, updateInfo);
    }
}
