/*
 * Starts app downloads for clicked ads through one shared `SystemDownloader` and reports the
 * download lifecycle to the ad's tracking urls. `startDownload` wraps the package name and url in
 * a `DownloadTask` paired with a `DownloadCallback`. On the first progress callback it reports the
 * download start and shows a toast, once. On success it reports completion, launches a manual
 * install of the stored file and reports the install.
 */
package com.lanrera.android.ad.zx.core;

import android.content.Context;
import android.text.TextUtils;

import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.download.DownloadStateListener;
import com.lanrera.android.ad.base.download.DownloadTask;
import com.lanrera.android.ad.base.download.InstallPackageInfo;
import com.lanrera.android.ad.base.download.DownloadTask.Status;
import com.lanrera.android.ad.base.download.SystemDownloader;
import com.lanrera.android.ad.base.download.SystemManualInstaller;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.utils.ToastUtil;

class AdDownloadManager {

    /**
     * Created eagerly when the class is first used, so `VelriZoSdk` must already have its context
     * by then.
     */
    private static final AdDownloadManager instance = new AdDownloadManager();
    private SystemDownloader downloader;

    private AdDownloadManager() {
        downloader = new SystemDownloader(VelriZoSdk.getInstance().getContext());
    }

    protected static AdDownloadManager getInstance() {
        return instance;
    }

    /**
     * 开始下载广告包
     *
     * @param apiFeedAdBean 广告bean
     * @param packageName   广告包名
     * @param name          广告名称
     * @param url           下载地址
     */
    protected void startDownload(ApiAdResultBean.ApiFeedAdBean apiFeedAdBean, String packageName,
            String name, String url) {
        InstallPackageInfo installPackageInfo = new InstallPackageInfo(packageName, url, 0);
        Context context = VelriZoSdk.getInstance().getContext();
        DownloadCallback downloadCallback = new DownloadCallback(context, name, apiFeedAdBean);
        DownloadTask downloadTask = new DownloadTask(context, installPackageInfo, downloadCallback);
        downloadTask.setName(name);
        // The task constructor takes the callback, so the callback gets its task afterwards. It
        // needs the task in `onSuccess` to find the storage path.
        downloadCallback.setTask(downloadTask);
        // The status is checked before downloading. If it is `INSTALL_SUCCESS`, an open event is
        // reported, and the download is still handed to the downloader below.
        if (downloadTask.getStatus() == Status.INSTALL_SUCCESS) {
            downloadCallback.reportOpen();
        }
        downloader.startDownload(downloadTask);
    }

    private static class DownloadCallback implements DownloadStateListener {

        private AdEventReporter eventReporter;
        private Context context;
        private DownloadTask task;
        private String appName;
        /**
         * One-shot flag, so the download event and toast fire on the first progress callback only.
         */
        private boolean toastShown;

        private DownloadCallback(Context context, String appName, ApiAdResultBean.ApiFeedAdBean apiFeedAdBean) {
            this.context = context;
            this.appName = appName;
            this.eventReporter = new AdEventReporter(apiFeedAdBean);
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        private void reportOpen() {
            eventReporter.reportOpen();
        }

        @Override
        public void onProgress(long id, int currentProgress) {
            if (!toastShown) {
                eventReporter.reportDownload();
                ToastUtil.showShort("开始下载" + (TextUtils.isEmpty(appName) ? "" : (" " + appName)));
                toastShown = true;
            }
        }

        @Override
        public void onSuccess(long totalSize) {
            eventReporter.reportDownloaded();
            // `task` is null only if `setTask` was never called. In that case neither the install
            // nor its report happens, but completion is still reported.
            if (task != null) {
                SystemManualInstaller.install(context, task.getStoragePath());
                eventReporter.reportInstall();
            }
        }

        @Override
        public void onCancel(long id) {
        }

        @Override
        public void onError(long id, String msg) {
        }

        @Override
        public void onPause(long id) {
        }
    }

}
