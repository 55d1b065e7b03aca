/*
 * Registers with the vendor push service using the static appId and appKey.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.lanrera.zxbook.base.push.PushRegistrar;

public class MzPushRegistrar implements PushRegistrar {
    /**
     * Set both before register runs; they are passed straight to the SDK.
     */
    public static String appKey;
    public static String appId;
    
    @Override
    public void register(Context context) {
        PushManager.register(context, appId, appKey);
    }
}
