/*
 * Watches one download id and, on each change notification, reads that download's state again from
 * the SystemDownloader and turns it into at most one DownloadStateListener callback. A missing
 * record is reported as cancel, and pending or running as progress. Paused is reported as pause
 * only while the device is online; otherwise it is handled as a failure. A failure is reported as
 * an error unless it is a cannot-resume error with every byte received, which counts as success.
 * lastStatus keeps the previous status between notifications so success fires only on a change
 * into that state.
 */
package com.lanrera.android.ad.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;

public class SystemDownloaderObserver extends ContentObserver {
    private Context context;
    private SystemDownloader downloader;
    private DownloadStateListener listener;
    private final long downloadId;

    /**
     * -1 means no change has been seen yet; because of this, a download already successful on the
     * first notification never triggers onSuccess.
     */
    private int lastStatus = -1;

    public SystemDownloaderObserver(Context context, long downloadId, Handler handler, SystemDownloader downloader, DownloadStateListener listener) {
        super(handler);
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- SystemDownloaderObserver()");
        this.context = context;
        this.downloader = downloader;
        this.listener = listener;
        this.downloadId = downloadId;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The old single-argument callback routes here with a null uri, which skips the uri match
        // below.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- onChange()");
        SystemDownloadInfo info = downloader.getSystemDownloadInfo(downloadId);
        // Checked before the uri match, so a vanished record is reported as cancelled whichever
        // uri changed.
        if (info == null) {
            notifyCancel();
            return;
        }
        if (uri != null && !uri.equals(downloader.getUri(downloadId))) {
            Logger.d("ZxAdDownload", "incorrect uri, uri = " + uri);
            return;
        }

        int status = info.status;
        int reason = info.reason;
        long soFarBytes = info.soFarBytes;
        long totalBytes = info.totalBytes;

        // Used only in the log line below; it does not drive any decision.
        String snapshot = status + "_" + soFarBytes + "_" + totalBytes + "_" + info.timestamp;
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- onChange(), snapshot = " + snapshot);

        switch (status) {
            // An offline pause rewrites status to FAILED and deliberately falls through into the
            // failed case instead of reporting a pause.
            case DownloadManager.STATUS_PAUSED:
                if (NetworkUtils.isOnline(context)) {
                    notifyPause();
                    break;
                } else {
                    Logger.d("network unavailable!");
                    status = DownloadManager.STATUS_FAILED;
                }
            case DownloadManager.STATUS_FAILED:
                // For example, reason ERROR_CANNOT_RESUME with soFarBytes 1000 and totalBytes 1000
                // becomes SUCCESSFUL and falls through to the success case; any other failure
                // reports an error and stops.
                if (reason == DownloadManager.ERROR_CANNOT_RESUME && soFarBytes == totalBytes) {
                    Logger.d("reason == DownloadManager.ERROR_CANNOT_RESUME && soFarBytes == totalBytes");
                    status = DownloadManager.STATUS_SUCCESSFUL;
                } else {
                    notifyError("reason = " + reason);
                    break;
                }
            case DownloadManager.STATUS_SUCCESSFUL:
                // Success is sent only when a different status was seen before, so repeated
                // notifications for a finished download report it once.
                if (lastStatus != -1 && lastStatus != DownloadManager.STATUS_SUCCESSFUL) {
                    notifySuccess();
                }
                break;
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                notifyProgress(info.progress);
                break;
        }
        // The possibly rewritten status is stored, so a failure that becomes success reports
        // success as a transition.
        lastStatus = status;
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(downloadId, progress);
        }
    }

    private void notifyPause() {
        if (listener != null) {
            listener.onPause(downloadId);
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(downloadId);
        }
    }

    private void notifyError(String msg) {
        if (listener != null) {
            listener.onError(downloadId, msg);
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel(downloadId);
        }
    }

}
