/*
 * Runs one blocking EPUB download per call and turns the backend's callbacks into a
 * DownloadResult. startDownload may first probe the file size on a mobile network, then registers
 * the task in downloadingTasks and starts the backend, and the calling thread waits on lock until
 * a callback removes the task from that set. Callbacks store the result in results before removing
 * the task and then wake every waiter, so a waiter that finds the task gone can read its result. A
 * caller asking for an equal task that is already running does not start it again but waits for
 * the same result.
 */
package com.lanrera.zxbook.reader.epub.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.reader.epub.EpubStandardService;
import com.lanrera.zxbook.utils.CacheUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EpubDownloadManager implements EpubDownloader.DownloadCallback {
    private static final String TAG = "EpubDownloadManager";
    /**
     * Tasks started but not yet finished; every access is guarded by this instance's monitor.
     */
    private Set<DownloadTask2> downloadingTasks = new HashSet<>();
    /**
     * Last result per task, kept after it is read and removed only when an equal task starts
     * again.
     */
    private Map<DownloadTask2, DownloadResult> results = new HashMap<>();
    /**
     * Waiters block on this monitor; finishTask notifies it only after releasing this instance's
     * monitor.
     */
    private final Object lock = new Object();
    private EpubDownloader downloader = new EpubDownloaderImpl();

    public static EpubDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static EpubDownloadManager instance = new EpubDownloadManager();
    }

    /**
     * Registers itself as the callback of the backend that each instance creates for itself.
     */
    public EpubDownloadManager() {
        this.downloader.setListener(this);
    }

    @NonNull
    public DownloadResult startDownload(String bookId, String url, String filePath, boolean break3gDownload) {
        DownloadTask2 downloadTask = new DownloadTask2(bookId, url, filePath);

        DownloadResult result = checkContentLength(downloadTask, break3gDownload);
        if (result != null) {
            Logger.e(TAG, "checkContentLength with error, result = " + result);
            return result;
        }

        startTask(downloadTask, break3gDownload);
        return waitForResult(downloadTask);
    }

    public synchronized boolean isDownloading(String bookId, String url, String filePath) {
        return downloadingTasks.contains(new DownloadTask2(bookId, url, filePath));
    }

    private synchronized boolean isTaskRunning(DownloadTask2 task) {
        return downloadingTasks.contains(task);
    }

    private DownloadResult checkContentLength(DownloadTask2 task, boolean isOnNetwork3G) {
        // The probe runs only when the flag is false, no equal task is running and the device is
        // on a mobile network; in every other case null lets the download proceed.
        if (!isOnNetwork3G && !isTaskRunning(task) && isOnMobileNetwork()) {
            long contentLength = -1;
            long st = System.currentTimeMillis();
            Long result = getContentLength(task);
            Logger.d(TAG, "getDownloadContentLength = " + result + ", time = " + (System.currentTimeMillis() - st));
            if (result == null) {
                // An unknown size fails the request with -1 before anything is downloaded.
                return new DownloadResult(task, -1);
            } else {
                contentLength = result;
            }
            // The limit is 10 * 1024 * 1024 = 10485760 bytes; a 12 MB file returns -2, while a
            // length of 0 from an unexpected status passes.
            if (contentLength > 10 * 1024 * 1024L) {
                // large file on a mobile network: report as paused instead of downloading
                return new DownloadResult(task, -2);
            }
        }
        return null;
    }

    private synchronized void startTask(DownloadTask2 task, boolean isOnNetwork3G) {
        if (!downloadingTasks.contains(task)) {
            // Clearing the old result first keeps waitForResult from returning an earlier run's
            // outcome.
            results.remove(task);
            downloadingTasks.add(task);

            Logger.d(TAG, "start download:" + task);
            downloader.start(task, isOnNetwork3G);
        } else {
            // The second caller still goes on to wait and receives the running task's result.
            Logger.e(TAG, "invokeStart task exist:" + task);
        }
        logState("invokeStart");
    }

    private synchronized void logState(String method) {
        Logger.d(TAG, method + " tasks = " + downloadingTasks.size() + ", result = " + results.size());
    }

    private void finishTask(@NonNull DownloadTask2 task, int code) {
        synchronized (this) {
            // The result is stored before the task leaves the running set, so a waiter that wakes
            // and sees it gone finds the result.
            results.put(task, new DownloadResult(task, code));

            if (!downloadingTasks.remove(task)) {
                Logger.e(TAG, "handleEnd cant find downloading task = " + task);
            }
            logState("handleEnd");
        }
        // Notifying after leaving the synchronized block means the two monitors are never held
        // together in this method.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @NonNull
    private DownloadResult waitForResult(DownloadTask2 task) {
        synchronized (lock) {
            // Holding lock across the check and the wait keeps a notify from finishTask from
            // landing between them; the loop rechecks because each notify wakes waiters of every
            // task.
            while (isTaskRunning(task)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "waitForResult occur InterruptedException");
                    // After an interrupt the task may still be running with no stored result, so
                    // -1 is returned below.
                    break;
                }
            }
        }
        DownloadResult result = results.get(task);
        if (result == null) {
            Logger.e(TAG, "waitForResult end but cant get result:" + task);
            result = new DownloadResult(task, -1);
        }
        return result;
    }

    @Override
    public void onComplete(DownloadTask2 task, String path) {
        Logger.d(TAG, "onComplete invoke bookId = " + task.getBookId());
        // The backend's file is copied to the task's path; a failed copy turns completion into -1.
        finishTask(task, copyFile(path, task.getFilePath()) ? 0 : -1);
    }

    private boolean copyFile(String src, String dst) {
        // Identical paths need no copy and count as success.
        if (TextUtils.equals(src, dst)) {
            return true;
        }

        try {
            File dstFile = new File(dst);
            File srcFile = new File(src);
            if (dstFile.exists()) {
                dstFile.delete();
            }

            boolean result = CacheUtil.copyFile(srcFile, dstFile);
            if (!result) {
                Logger.e(TAG, "copy file error, src = " + src);
            }
            // The source file is deleted whether or not the copy succeeded.
            srcFile.delete();
            return result;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    @Override
    public void onError(DownloadTask2 task) {
        Logger.e("onError invoke task = " + task);
        finishTask(task, -1);
    }

    @Override
    public void onPause(DownloadTask2 task) {
        Logger.e("onPause invoke task = " + task);
        finishTask(task, -2);
    }

    private boolean isOnMobileNetwork() {
        return NetworkManager.getInstance().isMobileConnected();
    }

    private Long getContentLength(DownloadTask2 task) {
        try {
            final long[] contentLength = {-1};
            // Requests only the first two bytes so the server reports the total size without
            // sending the file.
            Response<ResponseBody> response = ApiServiceFactory.getInstance().create(EpubStandardService.class).getContentLength(task.getUrl(), "bytes=0-1").execute();
            ResponseBody body = null;
            try {
                body = response != null ? response.body() : null;

                if (response.code() == 206) {
                    String range = response.headers().get("Content-Range");
                    // Takes the total after the last slash, so "bytes 0-1/5242880" gives 5242880.
                    contentLength[0] = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
                } else if (response.code() == 200) {
                    contentLength[0] = Long.parseLong(response.headers().get("Content-Length"));
                } else {
                    // Any other status yields 0, which then passes the size limit.
                    contentLength[0] = 0;
                    Logger.e(TAG, "Response no Content-Length!");
                }
            } finally {
                if (body != null) {
                    body.close();
                }
            }
            return contentLength[0];
        } catch (Exception e) {
            // any failure means the length is unknown
        }
        // A missing header, an unparsable number or a failed request ends in the catch and returns
        // null.
        return null;
    }
}
