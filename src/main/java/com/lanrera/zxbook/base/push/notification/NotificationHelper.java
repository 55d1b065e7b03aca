/*
 * Singleton that builds and posts notifications from NotificationInfo and cancels them by ID,
 * using AppUtils.getContext() throughout. show creates the info's channel on Android O and above
 * and fills in text and icon. It wraps any target intent in a broadcast to
 * NotificationClickReceiver, so a click is recorded before launch. It then applies sound or
 * silence and optional progress, and posts under the info's ID.
 */
package com.lanrera.zxbook.base.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.push.NotificationClickReceiver;

public class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * Fallback icon used when the info leaves smallIcon at -1; set it with setDefaultIcon before
     * show.
     */
    private int smallIconRes;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void setDefaultIcon(@DrawableRes int iconRes) {
        this.smallIconRes = iconRes;
    }

    public void show(NotificationInfo notificationInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtils.getContext());
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.d("notificationManager is null");
            return;
        }
        // 必须设置channelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationInfo.channelId,
                    notificationInfo.channelName, notificationInfo.silent
                    ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
            builder.setChannelId(notificationInfo.channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // 设置内容
        builder.setContentTitle(notificationInfo.title)
                .setContentText(notificationInfo.content)
                .setSmallIcon(notificationInfo.smallIcon)
                .setWhen(System.currentTimeMillis())
                .setTicker(notificationInfo.ticker)
                .setAutoCancel(notificationInfo.autoCancel);

        // 设置默认的smallIcon
        if (notificationInfo.smallIcon == -1) {
            builder.setSmallIcon(smallIconRes);
        }
        // 设置点击事件
        if (notificationInfo.intent != null) {
            Intent intent = new Intent(AppUtils.getContext(), NotificationClickReceiver.class);
            intent.putExtra("real_intent", notificationInfo.intent);
            intent.putExtra("title",notificationInfo.title);
            // The notification ID is also the request code. Different IDs keep separate
            // PendingIntents, while the same ID with FLAG_UPDATE_CURRENT overwrites the stored
            // extras.
            builder.setContentIntent(PendingIntent.getBroadcast(AppUtils.getContext(),
                    (int) notificationInfo.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (notificationInfo.silent) {
            // A single zero vibration, no sound and alert-once keep silent notifications quiet,
            // including repeated progress updates.
            builder.setVibrate(new long[]{0})
                    .setSound(null)
                    .setOnlyAlertOnce(true);
        } else {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }

        // 设置进度
        if (notificationInfo.progress != null) {
            builder.setProgress(notificationInfo.progress.max, notificationInfo.progress.progress,
                    notificationInfo.progress.indeterminate);
        }
        // Posting again with the same ID updates the shown notification instead of adding a new
        // one.
        notificationManager.notify((int) notificationInfo.notificationId, builder.build());
    }

    public void cancel(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.d("notificationManager is null");
            return;
        }
        notificationManager.cancel(notificationId);
    }

}
