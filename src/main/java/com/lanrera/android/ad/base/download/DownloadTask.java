/*
 * Carries one APK download's context, package info, listener and mutable state. SystemDownloader
 * sets downloadId and status when it enqueues the task, and reads the storage path and name from
 * it.
 */
package com.lanrera.android.ad.base.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The download of an ad's APK into the app's external Download folder.
 */
public class DownloadTask {
    public enum Status {
        PENDING, DOWNLOADING, PAUSED, DOWNLOADED, FAILED, INSTALL_SUCCESS
    }

    final Context context;
    final InstallPackageInfo info;
    final DownloadStateListener listener;
    private String name;
    Status status = Status.PENDING;
    /**
     * Stays -1 until SystemDownloader enqueues the task and stores the id the DownloadManager
     * returned.
     */
    long downloadId = -1;

    public DownloadTask(Context context, InstallPackageInfo info, DownloadStateListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
        // The default file name comes from the package, for example com.example.app.apk; setName
        // must run before startDownload to change it.
        this.name = info.packageName + ".apk";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getStoragePath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable, so the file then
        // goes in internal storage.
        return new File(dir == null ? context.getFilesDir() : dir, name).getPath();
    }

    public Status getStatus() {
        return status;
    }

    public InstallPackageInfo getInstallPackageInfo() {
        return info;
    }
}
