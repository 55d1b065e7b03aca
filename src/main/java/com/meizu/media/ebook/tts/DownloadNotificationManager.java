/*
 * Posts plugin-download notifications for four cases: waiting for mobile-data permission,
 * progress, failure and success. Each show method builds a Notification.Builder and passes it to
 * postNotification, which cancels the previously posted id, posts the new one, and records it as
 * currentId and currentBuilder. Progress updates reuse one cached builder under one id, so
 * repeated calls refresh a single entry; onDownloadFinish drops that builder so the next download
 * builds a new one. Tap intents go to notificationTarget, an activity or EBookService, and
 * updateNotificationIntentTarget re-posts the current notification when that target changes.
 */
package com.meizu.media.ebook.tts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.util.ReflectHelper;
import com.meizu.media.ebook.util.StatsUtils;

import java.util.concurrent.TimeUnit;

public class DownloadNotificationManager {
    //用于展示进度的Notification必须ID相同，否则，如果在同一次下载过程中机型会在通知栏生成多条notification
    public static final int NOTIFICATION_DOWNLOAD_PROGRESS_ID = 345;
    /**
     * Each id is both the posted notification id and the key getActionForId maps to a tap action.
     */
    public static final int NOTIFICATION_DOWNLOAD_FAIL_ID = 346;
    public static final int NOTIFICATION_DOWNLOAD_SUCCESS_ID = 347;
    public static final int NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID = 348;
    /**
     * Extras put on the progress tap intent: both sizes as long, progress as int.
     */
    public static final String EXTRA_TOTAL_SIZE = "total_size";
    public static final String EXTRA_WRITTEN_SIZE = "written_size";
    public static final String EXTRA_PROGRESS = "progress";

    private Context context;
    private NotificationManager notificationManager;
    private Notification.Builder progressBuilder;
    /**
     * Builder of the last posted notification, kept so updateNotificationIntentTarget can re-post
     * it with a new content intent.
     */
    private Notification.Builder currentBuilder;
    /**
     * Id last posted through postNotification; -1 after that id is cancelled, and 0 before
     * anything is posted, which matches no defined id.
     */
    private int currentId;

    /**
     * Tap target for every notification except success; applyContentIntent makes a service
     * PendingIntent when this equals EBookService, otherwise an activity one.
     */
    private Class<?> notificationTarget = ReadingActivity.class;

    public DownloadNotificationManager(Context context) {
        this.context = context;
    }

    public void showContinueDownloadInMobileNotice() {
        // Skips the rebuild when this notice is already current, so repeated calls do not re-post
        // it.
        if (currentId != NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID) {
            Intent intent = new Intent(context, notificationTarget);
            intent.setAction(getActionForId(NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID));
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setAutoCancel(true)
                    .setShowWhen(false)
                    .setOngoing(true);
            applyContentIntent(builder, intent);
            builder.setContentTitle(
                    context.getString(R.string.plugin_download_wait_for_permission))
                    .setContentText(context.getString(R.string.click_to_view_detail));
            postNotification(NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID, builder);
        }
    }

    public void showDownloadSuccessNotification() {
        // Same guard as the other one-shot notices: nothing happens while success is already
        // current.
        if (currentId != NOTIFICATION_DOWNLOAD_SUCCESS_ID) {
            // Success always opens EBookActivity as a launcher MAIN intent, independent of
            // notificationTarget, which is why updateNotificationIntentTarget leaves this id
            // alone.
            Intent actionIntent = new Intent(context, EBookActivity.class);
            actionIntent.setAction(getActionForId(NOTIFICATION_DOWNLOAD_SUCCESS_ID));
            actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent actionPi = PendingIntent.getActivity(context, 0, actionIntent, 0);

            Notification.Builder successbuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setAutoCancel(true)
                    .setShowWhen(false)
                    .setContentIntent(actionPi);
            successbuilder
                    .setContentTitle(context.getString(R.string.plugin_install_success));
            postNotification(NOTIFICATION_DOWNLOAD_SUCCESS_ID, successbuilder);
        }
    }

    public void showDownloadProgressNotification(int progress, long speed, long totalBytes,
                                                 long writtenBytes) {
        // The progress builder is created once per download and reused until onDownloadFinish
        // clears it.
        if (progressBuilder == null) {
            progressBuilder = new Notification.Builder(context);
            try {
                // Reaches an internal builder field by reflection and calls its
                // setCircleProgressBar(true); if the field or method is absent, the exception is
                // printed and the plain builder is still used.
                Object mzNotificationBuilder = ReflectHelper.getField(progressBuilder,
                        "mFlymeNotificationBuilder");
                ReflectHelper.invoke(mzNotificationBuilder, "setCircleProgressBar",
                        new Class[] {
                            boolean.class
                        },
                        new Object[] {
                            Boolean.valueOf(true)
                        });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBuilder.setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ic_launcher)).setShowWhen(false).setOngoing(true)
                    .setContentTitle(
                            context
                                    .getString(R.string.downloading_plugin));
        }

        // Positive progress shows a determinate bar out of 100, e.g. 42 gives 42/100; zero or
        // negative shows an indeterminate bar.
        if (progress > 0) {
            progressBuilder.setProgress(100, progress, false);
        } else {
            progressBuilder.setProgress(100, 0, true);
        }

        // A new intent carries the latest sizes each call; FLAG_UPDATE_CURRENT in
        // applyContentIntent replaces the extras of the existing PendingIntent, so a tap sees
        // current values.
        Intent progressIntent = new Intent(context,
                notificationTarget);
        progressIntent.setAction(getActionForId(NOTIFICATION_DOWNLOAD_PROGRESS_ID));
        progressIntent.putExtra(EXTRA_TOTAL_SIZE, totalBytes);
        progressIntent.putExtra(EXTRA_PROGRESS, progress);
        progressIntent.putExtra(EXTRA_WRITTEN_SIZE, writtenBytes);
        applyContentIntent(progressBuilder, progressIntent);

        // Remaining bytes are total minus written, e.g. total 10485760, written 4194304, speed
        // 204800 gives 6291456 / 204800 = 30 s, and the text reads "10.0MB  200KB/s  " plus the
        // seconds string.
        String strLeftTime = formatRemainingTime(speed, totalBytes - writtenBytes);
        progressBuilder.setContentText(formatProgressSummary(speed, totalBytes, strLeftTime));
        // Posted every call; postNotification lets the progress id through even when it is already
        // current.
        postNotification(NOTIFICATION_DOWNLOAD_PROGRESS_ID, progressBuilder);
    }

    /**
     * Cancel the notification with the given id; if it is the current one, clear the current id.
     *
     * @param id
     */
    public synchronized void cancel(int id) {
        // -1 means nothing is current, so it is ignored.
        if (id != -1) {
            // Tracking is cleared only if the cancelled id is the current one; cancelling another
            // id keeps currentId.
            if (currentId == id) {
                currentId = -1;
            }
            getNotificationManager().cancel(id);
        }
    }

    public void cancelCurrentNotification() {
        // Before any post currentId is 0, so this cancels id 0.
        cancel(currentId);
    }

    public void updateNotificationIntentTarget(Class<?> notificationTarget) {
        // Null or unchanged targets do nothing.
        if (notificationTarget != null && !notificationTarget.equals(this.notificationTarget)) {
            this.notificationTarget = notificationTarget;
            // Re-posts only when something is current, its builder is known, and it is not the
            // success notice, whose intent is fixed.
            if (currentId != -1 && currentBuilder != null
                    && currentId != NOTIFICATION_DOWNLOAD_SUCCESS_ID) {
                // The rebuilt intent keeps only the action; ids with no mapping give null and the
                // intent gets no action, and progress extras are not carried over.
                String action = getCurrentNotificationAction();
                Intent intent = new Intent(context, this.notificationTarget);
                if (action != null)
                    intent.setAction(action);
                applyContentIntent(currentBuilder, intent);
                // force makes postNotification re-post even though the id equals currentId.
                postNotification(currentId, currentBuilder, true);
            }
        }
    }

    private void applyContentIntent(Notification.Builder builder, Intent intent) {
        // The choice depends on notificationTarget at call time; request code 0 with
        // FLAG_UPDATE_CURRENT means intents matching on action and component share one
        // PendingIntent whose extras are overwritten.
        builder.setContentIntent(EBookService.class
                .equals(notificationTarget) ? PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public String getCurrentNotificationAction() {
        return getActionForId(currentId);
    }

    /**
     * Ids with no case, including -1 and 0, map to null.
     */
    private String getActionForId(int id) {
        String action = null;
        switch (id) {
            case NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID:
                action = "action_continue_download_in_mobile";
                break;
            case NOTIFICATION_DOWNLOAD_FAIL_ID:
                action = "action_retry_download";
                break;
            case NOTIFICATION_DOWNLOAD_PROGRESS_ID:
                action = "action_show_plugin_download_progress";
                break;
            case NOTIFICATION_DOWNLOAD_SUCCESS_ID:
                action =  Intent.ACTION_MAIN;
                break;
        }
        return action;
    }

    private final NotificationManager getNotificationManager() {
        // Fetched from the context on first use and cached.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private final synchronized void postNotification(int id, Notification.Builder builder) {
        postNotification(id, builder, false);
    }

    private final synchronized void postNotification(int id, Notification.Builder builder,
                                                     boolean force) {
        // Passes if the id differs from the current one, is the progress id, or is forced; e.g. a
        // second failure post with currentId 346 is dropped here.
        if (id != currentId || id == NOTIFICATION_DOWNLOAD_PROGRESS_ID
                || force) {
            // The old notification is cancelled unless this is another update to the current
            // progress notification, which is then updated in place; e.g. current 345 and id 346
            // cancels 345 first, while a forced re-post of a non-progress id cancels and re-posts
            // it.
            if (id != currentId || currentId != NOTIFICATION_DOWNLOAD_PROGRESS_ID
                    ) {
                cancelCurrentNotification();
            }

            Notification notification = builder.build();
            getNotificationManager().notify(id, notification);
            // Recorded after notify so later cancels and target changes act on this notification.
            currentId = id;
            currentBuilder = builder;
        }
    }

    private String formatRemainingTime(long speed, long remainBytes) {
        String s = "";
        // Zero speed returns an empty string instead of dividing by zero.
        if (speed != 0) {
            // Whole seconds; e.g. 3725 s gives hours 1, minutes 62 % 60 = 2, seconds 3725 % 60 =
            // 5.
            long sec = remainBytes / speed;
            long hours = TimeUnit.SECONDS.toHours(sec);
            long minutes = TimeUnit.SECONDS.toMinutes(sec) %
                    TimeUnit.HOURS.toMinutes(1);
            long seconds = TimeUnit.SECONDS.toSeconds(sec) %
                    TimeUnit.MINUTES.toSeconds(1);
            // The format is chosen by the largest nonzero unit, e.g. 45 s uses the seconds-only
            // string.
            if (hours > 0) {
                s = String.format(
                        context.getString(R.string.remain_hours_minutes_seconds), hours
                        , minutes, seconds);
            } else if (minutes > 0) {
                s = String.format(
                        context.getString(R.string.remain_minutes_seconds), minutes, seconds);
            } else {
                s = String.format(
                        context.getString(R.string.remain_seconds), seconds);
            }
        }
        return s;
    }

    private String formatSize(long size, boolean igorneDecimal) {
        String s;
        // The threshold is strictly above 1 MiB, so exactly 1048576 bytes prints "1024.0KB";
        // 1572864 prints "1.5MB", or "1MB" when decimals are ignored, since the cast truncates.
        if (size > (1024 * 1024)) {
            s = ((igorneDecimal) ? String.format("%d",
                    (long) (size / (1024 * 1024f)))
                    : String.format("%.1f", size / (1024 * 1024f)))
                    + "MB";
        } else {
            s = ((igorneDecimal) ? String.format("%d", (long) (size / 1024f))
                    : String.format("%.1f", size / 1024f)) + "KB";
        }
        return s;
    }

    private final String formatProgressSummary(long speed, long totalBytes, String strLeftTime) {
        // Layout is total size, speed without decimals with "/s", then remaining time, separated
        // by two spaces.
        return formatSize(totalBytes, false) + "  "
                + formatSize(speed,
                true) + "/s" + "  " + strLeftTime;
    }

    public void showDownloadFailNotification() {
        if (currentId != NOTIFICATION_DOWNLOAD_FAIL_ID) {
            // Dismissing the failure notice sends "user_cancel_download" to EBookService, whatever
            // notificationTarget is.
            Intent deleteIntent = new Intent(context,
                    EBookService.class);
            deleteIntent.setAction("user_cancel_download");
            PendingIntent deletePi = PendingIntent.getService(context, 0, deleteIntent, 0);

            Intent actionIntent = new Intent(context, notificationTarget);
            actionIntent.setAction(getActionForId(NOTIFICATION_DOWNLOAD_FAIL_ID));
            Notification.Builder failedbuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setAutoCancel(true)
                    .setShowWhen(false)
                    .setDeleteIntent(deletePi)
                    .setContentText(
                            context
                                    .getString(R.string.click_here_to_download_again))
                    .setContentTitle(
                            context.getString(R.string.plugin_install_fail));
            applyContentIntent(failedbuilder, actionIntent);
            postNotification(NOTIFICATION_DOWNLOAD_FAIL_ID, failedbuilder);
            // Counted only when the notice is actually posted, because of the guard above.
            StatsUtils.onDownloadPluginFail();
        }
    }

    public void onDownloadFinish() {
        // Only drops the cached builder; the posted notification and currentId are left as they
        // are.
        progressBuilder = null;
    }

    /**
     * Cancels all four ids through the service's manager; no instance's currentId or
     * currentBuilder changes.
     */
    public static final void cancelAllDownloadNotification(Service service) {
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS_ID);
        notificationManager.cancel(NOTIFICATION_DOWNLOAD_FAIL_ID);
        notificationManager.cancel(NOTIFICATION_DOWNLOAD_SUCCESS_ID);
        notificationManager.cancel(NOTIFICATION_CONTINUE_DOWNLOAD_IN_MOBILE_ID);
    }
}
