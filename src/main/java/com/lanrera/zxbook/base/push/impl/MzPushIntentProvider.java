package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.base.push.PushMessage;

/**
 * Hands the Flyme push channel's messages in the app's own JSON format and its push id to
 * PushManager2, as the other channels' handlers do.
 */
public class MzPushIntentProvider {
    public static void onMessage(Context context, String message) {
        PushManager2.getInstance().handleMessage(JsonUtil.fromJson(message, PushMessage.class));
    }

    public static void onRegistered(Context context, String pushId) {
        PushManager2.getInstance().setMzPushId(pushId);
    }
}
