/*
 * Wraps another DownloadStateListener so that each download callback is logged, passed on to the
 * wrapped listener when one is set, and then reported as an ad statistics event. The begin event
 * is sent once, on the first progress callback. Success, error and cancel send their own event on
 * every call, and pause sends none. Stats and package info are supplied through setters after
 * construction. Events raised before setStats are dropped, and a missing package info only leaves
 * the event's extra parameters empty.
 */
package com.lanrera.android.ad.base.download;

import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class DownloadStateListenerWrapper implements DownloadStateListener {
    private DownloadStateListener listener;
    private AdStats stats;
    /**
     * Becomes true after the first onProgress so "ad_download_begin" is reported once; it is never
     * reset, so a download restarted through the same wrapper does not report a second begin.
     */
    private boolean started;
    private InstallPackageInfo installPackageInfo;

    public DownloadStateListenerWrapper(DownloadStateListener listener) {
        this.listener = listener;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- DownloadStateListenerWrapper()");
    }

    public void setStats(AdStats stats) {
        this.stats = stats;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- setAdStat()");
    }

    public void setInstallPackageInfo(InstallPackageInfo installPackageInfo) {
        this.installPackageInfo = installPackageInfo;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- setInstallPackageInfo()");
    }

    @Override
    public void onProgress(long downloadId, int progress) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onProgress() called with: id = [" + downloadId + "], progress = [" + progress + "]");
        if (listener != null) {
            listener.onProgress(downloadId, progress);
        }

        // The wrapped listener is called before the begin event, so it sees the progress even when
        // no stats object is set.
        if (!started) {
            sendAdEvent("ad_download_begin");
            this.started = true;
        }
    }

    @Override
    public void onPause(long downloadId) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onPause() called with: id = [" + downloadId + "]");
        if (listener != null) {
            listener.onPause(downloadId);
        }
    }

    @Override
    public void onSuccess(long downloadId) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onSuccess() called with: id = [" + downloadId + "]");
        if (listener != null) {
            listener.onSuccess(downloadId);
        }
        // No guard here, so each onSuccess call reports its own success event, unlike the one-shot
        // begin event.
        sendAdEvent("ad_download_success");
    }

    @Override
    public void onError(long downloadId, String msg) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onError() called with: id = [" + downloadId + "], msg = [" + msg + "]");
        if (listener != null) {
            listener.onError(downloadId, msg);
        }
        sendAdEvent("ad_download_failure");
    }

    @Override
    public void onCancel(long downloadId) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onCancel() called with: id = [" + downloadId + "]");
        if (listener != null) {
            listener.onCancel(downloadId);
        }
        sendAdEvent("ad_download_cancel");
    }

    /**
     * Sends eventName with an empty second argument; with package info set, a null packageName or
     * downloadUrl is sent as "" and verCode as its decimal text, e.g. 42 becomes "42".
     */
    private void sendAdEvent(String eventName) {
        if (stats != null) {
            Map<String, String> extraParams = new HashMap<>();
            if (installPackageInfo != null) {
                extraParams.put("packageName", installPackageInfo.packageName == null ? "" : installPackageInfo.packageName);
                extraParams.put("downloadUrl", installPackageInfo.downloadUrl == null ? "" : installPackageInfo.downloadUrl);
                extraParams.put("verCode", String.valueOf(installPackageInfo.verCode));
            }
            stats.onAdEvent(eventName, "", extraParams);
        }
    }

}
