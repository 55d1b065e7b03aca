/*
 * Receives push SDK callbacks and passes each to CompaignPushManager. A new push ID is registered
 * with the campaign server, both message forms go to the campaign message handler, and an
 * unregistration withdraws the push ID that PushManager reports at that moment.
 */
package com.meizu.compaign.push;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

/**
 * desc:  咪推分发接收器, 继承MzPushMessageReceiver,
 * 将注册、消息和解注册事件交给CompaignPushManager处理.
 */
public class CompaignPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {
        CompaignPushManager.registCompaignPushId(context, pushId);
    }

    @Override
    public void onMessage(Context context, String pushMsg) {
        // The returned flag, which says whether this was a campaign message, is dropped here.
        CompaignPushManager.handlePushMessage(context, pushMsg);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        CompaignPushManager.handlePushMessage(context, intent);
    }

    @Override
    public void onUnRegister(Context context, boolean result) {
        CompaignPushManager.unRegistCompaignPushId(context, result);
    }

}
