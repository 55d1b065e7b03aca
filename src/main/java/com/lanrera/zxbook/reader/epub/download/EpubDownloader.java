/*
 * Contract between the manager and a backend: start begins a task, and the callback reports its
 * end as error, completion with a path, or pause.
 */
package com.lanrera.zxbook.reader.epub.download;

public interface EpubDownloader {
    void start(DownloadTask2 task, boolean isOnNetwork3G);

    void setListener(DownloadCallback callback);

    interface DownloadCallback {
        void onError(DownloadTask2 task);

        void onComplete(DownloadTask2 task, String path);

        void onPause(DownloadTask2 task);
    }
}
