/*
 * Immutable outcome of one book download, pairing the task with a status code where 0 means
 * success, -2 paused, and any other value (the manager uses -1) failure.
 */
package com.lanrera.zxbook.reader.epub.download;

import android.support.annotation.NonNull;

public class DownloadResult {
    private final DownloadTask2 task;
    private final int code;

    DownloadResult(@NonNull DownloadTask2 task, int code) {
        this.task = task;
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isPaused() {
        return code == -2;
    }

    @Override
    public String toString() {
        return "EpubDownloadResult{" +
                "code=" + code +
                ", downloadTask=" + task +
                '}';
    }
}
