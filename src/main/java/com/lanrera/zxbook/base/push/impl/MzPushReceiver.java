/*
 * Filters messages from the vendor push SDK. Messages that parse as the app's own PushMessage JSON
 * go to MzPushIntentProvider, and all others go to the base receiver. Registration results are
 * also passed on to MzPushIntentProvider with the push ID.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.FlymePushReceiver;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.PushMessage;

public class MzPushReceiver extends FlymePushReceiver {
    @Override
    public void onMessage(Context context, String message) {
        // 判断是不是小说推送的json消息
        if (isPushMessage(message)) {
            MzPushIntentProvider.onMessage(context, message);
        } else {
            // 走GT逻辑。
            super.onMessage(context, message);
        }
    }

    /**
     * Counts a message only if it is a JSON object with both "type" and "value" keys that Gson
     * maps to a non-null PushMessage. Any parse error, including non-object JSON, gives false.
     */
    private boolean isPushMessage(String json) {
        try {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            if (jsonObject.has("type") && jsonObject.has("value")) {
                PushMessage message = JsonUtil.fromJson(json, PushMessage.class);
                return null != message;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The base receiver handles the status first, then the push ID is passed on.
        super.onRegisterStatus(context, registerStatus);
        MzPushIntentProvider.onRegistered(context, registerStatus.getPushId());
    }
}
