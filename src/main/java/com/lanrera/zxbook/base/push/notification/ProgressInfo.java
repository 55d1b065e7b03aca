package com.lanrera.zxbook.base.push.notification;

/**
 * The progress bar of a notification (NotificationHelper hands it to the builder).
 */
public class ProgressInfo {
    public int max;
    public int progress;
    public boolean indeterminate;
}
