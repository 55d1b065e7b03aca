/*
 * Connects igexin SDK callbacks to the app. Pass-through payloads are parsed from JSON into
 * PushMessage and handed to PushManager2, and client ids are stored in PushManager2. Notification
 * arrivals and clicks are reported to StatTracker2 with an empty second argument, while the
 * remaining callbacks only log.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.stat.StatTracker2;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GtPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.e("GTIntentService", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        Logger.d("GTIntentService", "onReceiveMessageData: appId = " + appid
                + ", taskId = " + taskid + ", messageId = " + messageid
                + ", pkgName = " + msg.getPkgName() + ", clientId = " + msg.getClientId());
        // Acknowledges the pass-through message to the SDK by its task id and message id, using
        // the fixed code 90001. The result is only logged and does not stop payload handling.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        Logger.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        // A null payload is logged and dropped. Otherwise the bytes are decoded with the platform
        // default charset, and whatever JsonUtil.fromJson returns goes straight to
        // PushManager2.handleMessage.
        if (payload == null) {
            Logger.e("GTIntentService", "receiver payload = null");
        } else {
            String data = new String(payload);
            Logger.d("GTIntentService", "receiver payload = " + data);
            PushMessage pushMessage = JsonUtil.fromJson(data, PushMessage.class);
            PushManager2.getInstance().handleMessage(pushMessage);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.d("GTIntentService", "onReceiveClientId -> " + "clientId = " + clientid);
        // Every client id the SDK delivers here is passed on to PushManager2.
        PushManager2.getInstance().setGtPushId(clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.d("GTIntentService", "onReceiveOnlineState -> online");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.d("GTIntentService", "onReceiveCommandResult -> " + cmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.d("GTIntentService", "onNotificationMessageArrived -> " + msg.toString());
        // Arrival and click are reported under the notification title; the second argument is
        // empty here, whereas the JPush receiver passes "jg".
        StatTracker2.reportNotificationArrived(msg.getTitle(), "");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.d("GTIntentService", "onNotificationMessageClicked -> " + msg.toString());
        StatTracker2.reportNotificationClicked(msg.getTitle(), "");
    }
}
