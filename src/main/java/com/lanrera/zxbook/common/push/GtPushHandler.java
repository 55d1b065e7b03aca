/*
 * Sets up the igexin push SDK with GtPushService, routes its callbacks to GtPushIntentService, and
 * logs the client id the SDK reports at that moment.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.push.PushRegistrar;

public class GtPushHandler implements PushRegistrar {

    @Override
    public void register(Context context) {
        PushManager.getInstance().initialize(context, GtPushService.class);
        PushManager.getInstance().registerPushIntentService(context,GtPushIntentService.class);
        Logger.d("GtPushHandler", "clientid = " + PushManager.getInstance().getClientid(context));
    }
}
