/*
 * Reports a campaign task as finished for an activity started with campaign extras, and shows an
 * error dialog if the report comes back false. The first finishTask reads the type, parameter and
 * action type from the activity's intent, and it continues only when the caller's action type
 * equals the one in the intent. The second finishTask sends the request through NetworkRequester.
 */
package com.meizu.compaign.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.compaign.sdkcommon.net.NetworkRequester;
import com.meizu.compaign.sdkcommon.utils.ResultCallback;
import com.meizu.flyme.media.lib.compaign.R;

public class CompaignTaskManager {
    public static void finishTask(final Activity activity, int actionType){
        if(activity == null || activity.getIntent() == null){
            return;
        }
        Intent intent = activity.getIntent();
        // Missing int extras read as 0, so an intent without an action type only matches a call
        // with actionType 0.
        int compaignType = intent.getIntExtra(CompaignConstants.COMPAIGN_TYPE_KEY, 0);
        String compaignParam = intent.getStringExtra(CompaignConstants.COMPAIGN_PARAM_KEY);
        int filterActionType = intent.getIntExtra(CompaignConstants.ACTION_TYPE_KEY, 0);
        if(actionType != filterActionType){
            return; // do nothing if the action type is not match .
        }
        finishTask(activity, compaignType, compaignParam);
    }
    public static void finishTask(final Activity activity, int compaignType, String compaignParam){
        // A null or empty parameter means no request is sent and no dialog is shown.
        if(!TextUtils.isEmpty(compaignParam)) {
            Handler handler = new Handler(Looper.getMainLooper());
            ResultCallback<Boolean> callback = new ResultCallback<Boolean>(handler) {
                @Override
                public void onResult(Boolean aBoolean) {
                    // The dialog is skipped once the activity is finishing, since its window is
                    // then going away.
                    if (!activity.isFinishing() &&!aBoolean) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.task_error_message));
                        builder.setPositiveButton(android.R.string.ok,null);
                        builder.show();
                    }
                }
            };

            NetworkRequester.getInstance(activity).finishTask(compaignType, compaignParam, callback);
        }
    }
}
