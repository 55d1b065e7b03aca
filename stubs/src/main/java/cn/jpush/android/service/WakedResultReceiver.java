package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. A wake broadcast
   (ACTION_WAKED, its type in extra "wake_type") reaches onWake. */
public class WakedResultReceiver extends BroadcastReceiver {
    public static final String ACTION_WAKED = "cn.jpush.android.intent.WakedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WAKED.equals(intent.getAction())) {
            onWake(intent.getIntExtra("wake_type", 0));
        }
    }

    public void onWake(int wakeType) {
    }
}
