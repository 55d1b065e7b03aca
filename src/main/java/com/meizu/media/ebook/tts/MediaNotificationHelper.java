/*
 * Builds the ongoing TTS playback notification from a media session's controller: playback state
 * picks the play or pause icon and action, BookContentSource supplies chapter availability and the
 * cover, and metadata supplies title, album and artwork. Each media button gets a broadcast
 * PendingIntent holding an ACTION_MEDIA_BUTTON key event aimed at the package's only media-button
 * receiver. Playback actions map to key codes, and the key code is also the request code, so each
 * button keeps its own PendingIntent. If the receiver is not resolved uniquely or the action has
 * no key code, that button gets a null intent.
 */
package com.meizu.media.ebook.tts;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.service.EBookService;

import java.util.List;

/**
 * Utility class to build the TTS playback notification and the PendingIntents for its
 * media button actions.
 */
public class MediaNotificationHelper {

    /**
     * Static methods only, so no instances.
     */
    private MediaNotificationHelper() {
    }

    /**
     * Build and return a playback notification with a custom expanded view, based on
     * the information from the media controller. Returns null if there is no playback state.
     */
    public static Notification createNotification(Context context, MediaSessionCompat mediaSession, Runnable onPrepared) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        final PlaybackStateCompat playbackState = controller.getPlaybackState();

        // Without a playback state the caller gets null and no notification is built.
        if(playbackState == null){
            return null;
        }

        // True for playing or buffering; it selects the pause icon and ACTION_PAUSE, otherwise the
        // play icon and ACTION_PLAY.
        boolean visible = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING || playbackState.getState()== PlaybackStateCompat.STATE_BUFFERING;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_info_layout);
        rv.setOnClickPendingIntent(R.id.notification_prev,MediaNotificationHelper.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        boolean hasPre = BookContentSource.getInstance().hasPreChapter();
        // Alpha 255 when a previous chapter exists, 100 when not; the button stays wired either
        // way.
        rv.setInt(R.id.notification_prev,"setAlpha",hasPre?0xff:100);
        // Close goes straight to EBookService with "tts_action_close" instead of through the
        // media-button receiver.
        Intent pintent = new Intent(context,EBookService.class);
        pintent.setAction("tts_action_close");
        rv.setOnClickPendingIntent(R.id.notification_close, PendingIntent.getService(context,0,pintent,0));
        rv.setImageViewResource(R.id.notification_pause,visible? R.drawable.ic_notification_pause: R.drawable.ic_notification_play);
        // onPrepared is passed on to getCover; a null cover falls back to the default_play
        // drawable.
        Bitmap icon = BookContentSource.getInstance().getCover(onPrepared);
        if(icon!=null){
            rv.setImageViewBitmap(R.id.notification_icon,icon);
        } else{
            rv.setImageViewResource(R.id.notification_icon, R.drawable.default_play);
        }
        rv.setOnClickPendingIntent(R.id.notification_pause,
                MediaNotificationHelper.buildMediaButtonPendingIntent(context, visible ?
                        PlaybackStateCompat.ACTION_PAUSE :
                        PlaybackStateCompat.ACTION_PLAY));
        rv.setOnClickPendingIntent(R.id.notification_next,
                MediaNotificationHelper.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        boolean hasNext = BookContentSource.getInstance().hasNxtChapter();
        rv.setInt(R.id.notification_next,"setAlpha",hasNext?0xff:100);
        // With null metadata the title and artist views keep their layout defaults; the album
        // string fills the artist view.
        if (mediaMetadata != null) {
            if(mediaMetadata.getDescription()!=null){
                rv.setTextViewText(R.id.notification_music, mediaMetadata.getDescription().getTitle());
            }
            rv.setTextViewText(R.id.notification_artist, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        }

        Notification.Builder builder = new Notification.Builder(context);
        // Ongoing, and a tap opens the session activity set on the media session.
        builder.setSmallIcon(R.drawable.mz_push_notification_small_icon)
                .setShowWhen(false)
                .setOngoing(true)
                .setContentIntent(controller.getSessionActivity());

        if (mediaMetadata != null) {
            MediaDescriptionCompat description = mediaMetadata.getDescription();
            Bitmap artwork = description.getIconBitmap();
            // Missing artwork falls back to the decoded default_play resource.
            if (artwork == null) {
                artwork = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_play);
            }
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(artwork);
        }
        Notification notification = builder.build();
        // Set after build, so the expanded view is the custom RemoteViews while the collapsed view
        // uses the standard title and text.
        notification.bigContentView = rv;
        return notification;
    }

    /**
     * Creates a PendingIntent to be used to signal MediaButton actions in notifications.
     */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, long action) {
        // The receiver is looked up on every call.
        return buildMediaButtonPendingIntent(context, findMediaButtonReceiver(context), action);
    }
    static ComponentName findMediaButtonReceiver(Context context) {
        // Find the  receiver
        Intent queryIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Limits the query to this app's own receivers.
        queryIntent.setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(queryIntent, 0);
        // Exactly one match yields its component; none or several yield null, so every button
        // built from it gets a null intent.
        if (resolveInfos.size() == 1) {
            ResolveInfo ri = resolveInfos.get(0);
            return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        } else if (resolveInfos.size() > 1) {
            return null;
        }
        return null;
    }

    public static PendingIntent buildMediaButtonPendingIntent(Context context, ComponentName mbrComponent, long action) {
        if (mbrComponent == null) {
            return null;
        }

        // Actions without a key code, including combined action flags, produce no intent.
        int keyCode = getKeyCodeForAction(action);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mbrComponent);
        // Only an ACTION_DOWN event is sent.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));

        // PendingIntent matching ignores extras, so using the key code as request code keeps each
        // button's intent separate; flags 0 reuse an existing matching one.
        return PendingIntent.getBroadcast(context, keyCode, intent, 0);
    }

    private static int getKeyCodeForAction(long action) {
        // Maps single actions to key codes, e.g. ACTION_SKIP_TO_NEXT to KEYCODE_MEDIA_NEXT;
        // anything else gives KEYCODE_UNKNOWN.
        return action == PlaybackStateCompat.ACTION_PLAY_PAUSE ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE :
            action == PlaybackStateCompat.ACTION_PLAY ? KeyEvent.KEYCODE_MEDIA_PLAY :
            action == PlaybackStateCompat.ACTION_PAUSE ? KeyEvent.KEYCODE_MEDIA_PAUSE :
            action == PlaybackStateCompat.ACTION_SKIP_TO_NEXT ? KeyEvent.KEYCODE_MEDIA_NEXT :
            action == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS ? KeyEvent.KEYCODE_MEDIA_PREVIOUS :
            action == PlaybackStateCompat.ACTION_FAST_FORWARD ? KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
            action == PlaybackStateCompat.ACTION_REWIND ? KeyEvent.KEYCODE_MEDIA_REWIND :
            action == PlaybackStateCompat.ACTION_STOP ? KeyEvent.KEYCODE_MEDIA_STOP :
            KeyEvent.KEYCODE_UNKNOWN;
    }
}
