/*
 * Enqueues a task's URL with the system DownloadManager, writing to the task's storage path, and
 * records the returned id and DOWNLOADING status on the task. It then registers a
 * SystemDownloaderObserver on that download's content URI, handing it a main-looper Handler and
 * the task's listener. getSystemDownloadInfo reads the download's row back from the manager.
 */
package com.lanrera.android.ad.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Downloads through the system DownloadManager and follows the download with a content observer.
 */
public class SystemDownloader {
    private final Context context;
    private final DownloadManager manager;

    public SystemDownloader(Context context) {
        // The application context is kept because the registered observer can outlive the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public long startDownload(DownloadTask task) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.info.downloadUrl))
                .setTitle(task.getName())
                .setDestinationUri(Uri.fromFile(new File(task.getStoragePath())));
        // This id names the download in getUri, in queries and in every listener callback.
        task.downloadId = manager.enqueue(request);
        task.status = DownloadTask.Status.DOWNLOADING;
        Uri uri = getUri(task.downloadId);
        if (uri != null) {
            // With notifyForDescendants set to false, the observer hears only changes to this one
            // download's URI.
            context.getContentResolver().registerContentObserver(uri, false, new SystemDownloaderObserver(context,
                    task.downloadId, new Handler(Looper.getMainLooper()), this, task.listener));
        }
        return task.downloadId;
    }

    public Uri getUri(long downloadId) {
        return Uri.parse("content://downloads/my_downloads/" + downloadId);
    }

    /** The state of a download; null when the system no longer knows it. */
    public SystemDownloadInfo getSystemDownloadInfo(long downloadId) {
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            SystemDownloadInfo info = new SystemDownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            info.reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            info.title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            info.soFarBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            info.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            info.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
            // Multiplying before dividing keeps integer precision: 1,572,864 of 3,145,728 bytes
            // gives 50. An unknown or zero total gives 0 instead of dividing by zero.
            info.progress = info.totalBytes > 0 ? (int) (info.soFarBytes * 100 / info.totalBytes) : 0;
            return info;
        }
    }
}
