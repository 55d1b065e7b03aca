/*
 * Receives JPush wake callbacks, logs the wake type, and reports it unchanged through
 * StatTracker2.reportWake.
 */
package com.lanrera.zxbook.common.push;

import cn.jpush.android.service.WakedResultReceiver;

import com.lanrera.zxbook.base.stat.StatTracker2;

public class JgWakedResultReceiver extends WakedResultReceiver {
    @Override
    public void onWake(int wakeType) {
        JgPushLogger.log("onWake:" + wakeType);
        StatTracker2.reportWake(wakeType);
    }
}
