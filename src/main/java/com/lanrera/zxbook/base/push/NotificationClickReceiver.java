/*
 * Receives the broadcast fired when a notification is tapped. It records the click with the title
 * and the wrapped intent's data URI, then launches the wrapped intent from AppUtils.getContext().
 */
package com.lanrera.zxbook.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatTracker2;

public class NotificationClickReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("real_intent");
        String title = "";
        String uri = "";
        // If the wrapped intent has no data, uri stays empty and the click is still recorded.
        try {
            title = intent.getStringExtra("title");
            uri = realIntent.getData().toString();
        }catch (Exception e) {
            Logger.d("NotificationClickReceiver", "onReceive: exception "+e);
        }
        //记录统计
        StatTracker2.onNotificationClick(title,uri);
        // Starting outside an Activity context needs NEW_TASK, and setFlags replaces any flags the
        // wrapped intent carried.
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(realIntent);
    }
}
