/*
 * Starts JPush with debug mode off, turns off its crash handler, and then logs the registration id
 * it reports right after init.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lanrera.zxbook.base.push.PushRegistrar;

public class JgPushHandler implements PushRegistrar {

    @Override
    public void register(Context context) {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
        JPushInterface.stopCrashHandler(context);
        JgPushLogger.log("JgPushHandler:" + JPushInterface.getRegistrationID(context));
    }
}
