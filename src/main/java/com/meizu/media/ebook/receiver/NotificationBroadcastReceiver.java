package com.meizu.media.ebook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the user dismisses the book-update notification: the books it listed are forgotten, so
 * the next update push starts a fresh notification.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_REMOVED = "com.meizu.media.ebook.notification_removed";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_REMOVED.equals(intent.getAction())) {
            PushMessageReceiver.clearNotificationBooks();
        }
    }
}
