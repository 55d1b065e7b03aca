/*
 * Handles JPush callbacks. Custom messages are parsed from JSON into PushMessage and passed to
 * PushManager2, and the registration id is stored in PushManager2. Notification opens and arrivals
 * are reported to StatTracker2 tagged "jg". For a command result with cmd 10000 and an extra
 * bundle, the token and a readable platform name are logged. Every other callback only logs
 * through JgPushLogger.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.stat.StatTracker2;

/**
 * 极光推送
 */
public class JgPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage message) {
        JgPushLogger.log("onMessage:" + message);
        // The custom-message text is parsed as JSON, and whatever fromJson returns is handed on,
        // the same way the igexin service does it.
        PushMessage pushMessage = JsonUtil.fromJson(message.message, PushMessage.class);
        PushManager2.getInstance().handleMessage(pushMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        JgPushLogger.log("onNotifyMessageOpened:" + message);
        StatTracker2.reportNotificationClicked(message.notificationTitle, "jg");
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        JgPushLogger.log("onNotifyMessageArrived:" + message);
        StatTracker2.reportNotificationArrived(message.notificationTitle, "jg");
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        JgPushLogger.log("onNotifyMessageUnShow:" + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        JgPushLogger.log("onNotifyMessageDismiss:" + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        JgPushLogger.log("onRegister:" + registrationId);
        PushManager2.getInstance().setJgPushId(registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        JgPushLogger.log("onConnected:" + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        JgPushLogger.log("onCommandResult:" + cmdMessage);

        // The log line above runs first, so a null command is still logged before this returns.
        if (cmdMessage == null) {
            return;
        }
        int cmd = cmdMessage.cmd;
        // Only cmd 10000 with a non-null extra bundle is inspected; a token string and an integer
        // platform code are read from it.
        if (cmd == 10000 && cmdMessage.extra != null) {
            String token = cmdMessage.extra.getString("token");
            int platform = cmdMessage.extra.getInt("platform");
            String platformName = "unkown";
            // Codes 1 to 6 and 8 map to names. Any other code, 7 included, keeps the default name.
            // The name is used only in the log line.
            switch (platform) {
                case 1:
                    platformName = "小米";
                    break;
                case 2:
                    platformName = "华为";
                    break;

                case 3:
                    platformName = "魅族";
                    break;

                case 4:
                    platformName = "OPPO";
                    break;
                case 5:
                    platformName = "VIVO";
                    break;
                case 6:
                    platformName = "ASUS";
                    break;
                case 8:
                    platformName = "FCM";
                    break;
            }

            JgPushLogger.log( "获取到 " + platformName + " 的token:" + token);
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        JgPushLogger.log("onMultiActionClicked:" + intent);
    }
}
