/*
 * Shows one system notification per campaign push message. showNotification turns the message's
 * intent URI into the intent opened on tap and wraps it in a PendingIntent. It then posts a
 * notification whose icons come from CompaignConfig when set there, or from the bundled drawables
 * otherwise. The campaign ID is both the notification ID and the PendingIntent request code, so a
 * new message for the same campaign replaces the earlier one.
 */
package com.meizu.compaign.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.meizu.compaign.CompaignConfig;
import com.meizu.media.client.lib.compaign.R;
import com.meizu.sdkcommon.utils.IntentConverter;

/**
 * desc:  泡点处理推送的类.
 * <p/>备注:
 * 1. 如果有配置, 通知栏图标改为配置中指定, 否则会使用默认的ic_compaign_notification和ic_status_compaign图标.
 * 2. 此类为单例类.
 */
class CompaignNotificationManager {
    private static final int defaultStatusIconRes = R.drawable.ic_status_compaign;
    private static final int defaultNotifyIconRes = R.drawable.ic_compaign_notification;
    
    private static volatile CompaignNotificationManager instance = null;
    private Context context = null;
    private NotificationManager notificationManager = null;

    /**
     * The first caller's context decides the instance; later contexts are ignored.
     */
    public static CompaignNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CompaignNotificationManager.class) {
                if (instance == null) {
                    instance = new CompaignNotificationManager(context);
                }
            }
        }

        return instance;
    }

    private CompaignNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 通知栏图标
     */
    private int getStatusIconResId() {
        int iconId = CompaignConfig.getStatusIconRsid();
        // A zero or negative ID means no icon is configured, so the bundled one is used.
        if (iconId <= 0) {
            iconId = defaultStatusIconRes;
        }

        return iconId;
    }

    /**
     * 通知图标
     */
    private int getNotifyIconResId() {
        int iconId = CompaignConfig.getNotifyIconRsid();
        if (iconId <= 0) {
            iconId = defaultNotifyIconRes;
        }

        return iconId;
    }

    public void showNotification(PushBean bean) {
        if (bean == null) {
            return;
        }

        try {
            Intent intent = IntentConverter.parseUri(bean.getIntentUri());
            // The cast needs a bitmap-backed drawable; any other type throws, and because the
            // exception is caught below, no notification is posted.
            Bitmap largeIcon = ((BitmapDrawable)context.getResources().getDrawable(getNotifyIconResId())).getBitmap();
            // The long ID is narrowed to int, keeping its low 32 bits; FLAG_UPDATE_CURRENT makes a
            // repeated ID refresh the existing PendingIntent's intent instead of keeping the old
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) bean.getCompaignId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            builder
                    .setContentTitle(bean.getTitle())
                    .setSmallIcon(getStatusIconResId())
                    .setContentText(bean.getSubTitle())
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent);

            int notifyId = (int) bean.getCompaignId();
            // The tag and the ID together identify the notification, so posting again for campaign
            // 42 replaces the one already shown for 42.
            notificationManager.notify("COMPAIGN", notifyId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
