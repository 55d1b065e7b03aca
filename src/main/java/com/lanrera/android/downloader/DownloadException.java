/*
 * Unchecked exception holding only a message, so code that throws it needs no throws clause.
 */
package com.lanrera.android.downloader;

/**
 * 下载异常类
 */

public class DownloadException extends RuntimeException {
    public DownloadException(String msg) {
        super(msg);
    }
}
