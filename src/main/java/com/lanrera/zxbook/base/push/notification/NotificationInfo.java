/*
 * Mutable description of one notification for NotificationHelper.show: target intent, text,
 * channel, ID, optional progress and sound settings. Setters return this so calls can be chained.
 * fromUriMessage turns a push UriMessage into a VIEW intent on its URI under the scheme-URI
 * channel.
 */
package com.lanrera.zxbook.base.push.notification;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.utils.ResourceUtils;

public class NotificationInfo {
    public Intent intent;
    public String title;
    public String content;
    public String channelId;
    public ProgressInfo progress;
    /**
     * -1 means unset, and NotificationHelper then uses its default icon.
     */
    public int smallIcon = -1;
    public String channelName;
    /**
     * NotificationHelper narrows this to int for both the notification ID and the request code, so
     * values outside int range wrap.
     */
    public long notificationId;
    public CharSequence ticker = null;

    public boolean autoCancel = true;

    public int defaults = NotificationCompat.DEFAULT_SOUND;
    /**
     * When true, NotificationHelper uses a low-importance channel and turns off sound and
     * vibration.
     */
    public boolean silent = false;

    /**
     * Leaves intent, text and channel null and the ID at 0; fill them with the chained setters
     * before show.
     */
    public NotificationInfo(){

    }

    @SuppressWarnings("ConstantConditions")
    public NotificationInfo(Intent intent, String title, String content, String channelId, String channelName,
                            long notificationId) {
        this.intent = intent;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
    }

    public NotificationInfo setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public NotificationInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationInfo setProgress(ProgressInfo progress) {
        this.progress = progress;
        return this;
    }

    public NotificationInfo setNotificationId(long notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationInfo setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationInfo setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public NotificationInfo setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }


    /**
     * Returns null when title, content or uri is empty, so callers must check before show.
     * uriMessage.id becomes the notification ID, so a later message with the same id replaces the
     * earlier notification.
     */
    public static NotificationInfo fromUriMessage(PushMessage.UriMessage uriMessage) {
        if (!uriMessage.checkMessage()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriMessage.uri));
        return new NotificationInfo(intent, uriMessage.title, uriMessage.content,
                ResourceUtils.getString(R.string.zx_channel_scheme_uri_id),
                ResourceUtils.getString(R.string.zx_channel_scheme_uri_name),
                uriMessage.id);
    }
}
