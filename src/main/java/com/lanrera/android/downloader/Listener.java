package com.lanrera.android.downloader;

/**
 * Told of one download's course; called on the download threads.
 */
public interface Listener {
    void onDownloadStart();

    /** @param progress 0 to 100 */
    void onDownloadProgress(int progress);

    void onDownloadPause();

    void onDownloadComplete(String path);

    void onDownloadError();

    void onDownloadCancel();
}
