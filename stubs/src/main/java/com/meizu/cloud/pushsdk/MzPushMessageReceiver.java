// Stand-in for the Meizu push SDK's MzPushMessageReceiver: turns the push broadcasts (actions below) into
// the register / message / unregister callbacks. No push service sends them here.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_SUCCESS = "success";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTER.equals(action)) {
            String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            context.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE).edit().putString("push_id", pushId).apply();
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (ACTION_UNREGISTER.equals(action)) {
            boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, true);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus(success));
        }
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onMessage(Context context, String message) {
    }

    /** A message broadcast: hands its text to onMessage(Context, String). */
    public void onMessage(Context context, Intent intent) {
        onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }
}
