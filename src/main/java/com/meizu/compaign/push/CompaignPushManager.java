/*
 * Public entry for campaign push: it registers or unregisters the device's push ID with the
 * campaign server and turns campaign push messages into notifications. A push ID change is sent
 * through NetworkRequester only if the ID is non-empty, push is enabled in CompaignConfig, and
 * RegisterState says the change is new. The stored state is updated only after the server confirms
 * success.
 */
package com.meizu.compaign.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.compaign.CompaignConfig;
import com.meizu.compaign.net.NetworkRequester;
import com.meizu.sdkcommon.utils.IResultCallback;

/**
 * desc:  处理精准推送的类.
 * <p/>备注:
 * 1. 该类供使用者注册和解注册推送.
 */
public class CompaignPushManager {

    /**
     * Marks a push message as a campaign message; the JSON body follows it.
     */
    public static final String COMPAIGN_MESSAGE_HEADER = "COMPAIGN:";

    /**
     * 注册精准推送.
     */
    public static void registCompaignPushId(Context context, String pushId) {
        syncPushId(context, true, pushId);
    }

    /**
     * 反注册精准推送, 使用当前的pushId.
     */
    public static void unRegistCompaignPushId(Context context, boolean force) {
        // Unregisters whatever push ID PushManager reports at this moment.
        String pushId = PushManager.getPushId(context);
        syncPushId(context, false, pushId);
    }

    private static void syncPushId(Context context, final boolean register, final String pushId) {
        if (!TextUtils.isEmpty(pushId)
                && CompaignConfig.isPushEnabled()
                && RegisterState.getInstance(context).needsUpdate(register, pushId)) {
            IResultCallback<Boolean> callback = new IResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    // Runs on NetworkRequester's background thread; on failure nothing is saved,
                    // so the next call with the same ID is sent again.
                    if (result) {
                        RegisterState.getInstance(context).saveState(register, pushId);
                    }
                }
            };

            NetworkRequester requester = NetworkRequester.getInstance(context);
            requester.operatePushId(pushId, register, callback);
        }
    }

    /**
     * 处理咪推消息
     * @return 是否为活动推送的消息. 如不是, 应该做其他处理.
     */
    public static boolean handlePushMessage(Context context, Intent intent) {
        String pushMsg = intent.getStringExtra("message");
        boolean result = handlePushMessage(context, pushMsg);

        return result;
    }

    public static boolean isCompaignPushMessage(String pushMsg) {
        return TextUtils.isEmpty(pushMsg) ? false :
                pushMsg.startsWith(COMPAIGN_MESSAGE_HEADER);
    }

    public static boolean handlePushMessage(Context context, String pushMsg) {
        boolean result = false;

        if (isCompaignPushMessage(pushMsg)) {
            if (CompaignConfig.isPushEnabled()) {
                // Strips the 9-character header, so "COMPAIGN:{...}" leaves just the JSON for
                // Gson.
                pushMsg = pushMsg.substring(COMPAIGN_MESSAGE_HEADER.length());
                PushBean pushBean = new Gson().fromJson(pushMsg, PushBean.class);
                CompaignNotificationManager.getInstance(context).showNotification(pushBean);
            }
            // A campaign message counts as handled even when push is disabled and no notification
            // is shown.
            result = true;
        }

        return result;
    }
}
