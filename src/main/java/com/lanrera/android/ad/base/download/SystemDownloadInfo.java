/*
 * Mutable holder for one snapshot of a download's state: status and reason codes compared against
 * DownloadManager constants, path, title, percent progress, byte counts and a timestamp, with
 * toString listing all of them for logging.
 */
package com.lanrera.android.ad.base.download;

public class SystemDownloadInfo {
    public int status;
    public int reason;

    public String path;
    public String title;
    public int progress;

    public long soFarBytes;
    public long totalBytes;

    public long timestamp;
    @Override
    public String toString() {
        return "SystemDownloadInfo{" +
                "status=" + status +
                ", reason=" + reason +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", progress=" + progress +
                ", soFarBytes=" + soFarBytes +
                ", totalBytes=" + totalBytes +
                ", timestamp=" + timestamp +
                '}';
    }
}
