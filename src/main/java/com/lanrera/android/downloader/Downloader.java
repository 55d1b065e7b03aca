/*
 * Manages downloads keyed by URL on one dedicated handler thread. The public start, pause, resume
 * and cancel calls only post messages, so every task change happens in order on that thread. The
 * constructor posts INIT before anything else, so tasks are restored from stored records before
 * any queued command runs. Listeners registered for a URL with no task wait in a cache; they move
 * into the task when one is added and back into the cache when it is removed, so they survive a
 * cancel and restart. When a network monitor is given, network changes pause or restart tasks that
 * may not use mobile data.
 */
package com.lanrera.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Keep
public class Downloader implements Handler.Callback, Network.OnChangedListener {

    /**
     * Log names indexed by message code. Their order must match the constants below, INIT at 0
     * through NETWORK_CHANGE at 5.
     */
    private static final String[] ACTIONS = new String[]{
            "INIT",
            "ENQUEUE",
            "PAUSE",
            "RESUME",
            "CANCEL",
            "NETWORK_CHANGE",
    };

    private static final int INIT = 0;
    private static final int ENQUEUE = 1;
    private static final int PAUSE = 2;
    private static final int RESUME = 3;
    private static final int CANCEL = 4;
    private static final int NETWORK_CHANGE = 5;

    private Context mContext;
    private String mDirName;
    private String mTargetDir;
    private int mThreads;
    private DownloadEngine mEngine;
    private RecordStore mRecordHelper;
    private ExecutorService mExecutorService;
    private Network mNetwork;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private File mDir;
    /**
     * Holds one task per URL. It is written only by handler-thread steps, always under this
     * object's lock.
     */
    private Map<String, DownloadTask2> mTasks;
    /**
     * Listeners for URLs that currently have no task, held until addTask hands them over.
     */
    private Map<String, Set<Listener>> mCacheListeners;

    private Downloader(Builder builder) {
        this.mContext = builder.mContext;
        this.mThreads = builder.mThreads;
        this.mEngine = builder.mEngine;
        this.mRecordHelper = builder.mRecordHelper;
        this.mExecutorService = builder.mExecutorService;
        this.mDirName = builder.mDirName;
        this.mTargetDir = builder.mTargetDir;

        this.mTasks = new HashMap<>();
        this.mCacheListeners = new HashMap<>();

        this.mHandlerThread = new HandlerThread("Download Handler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        // The builder has not yet returned this object, so no public call can post before this.
        // INIT is therefore the first message handled.
        mHandler.sendEmptyMessage(INIT);

        this.mNetwork = builder.mNetwork;
        if (mNetwork != null) {
            // Registered after the handler exists, because onChanged posts to it. NETWORK_CHANGE
            // is only ever posted when mNetwork is non-null.
            mNetwork.addOnChangedListener(this);
        }
    }

    @Override
    public void onChanged() {
        // execute in sub thread
        mHandler.sendEmptyMessage(NETWORK_CHANGE);
    }

    /**
     * Resolves the download directory lazily: the target directory if one is set, otherwise
     * dirName under the app's external files directory. A failed mkdirs is only logged, and the
     * File is still cached and returned. The result is null, and is not cached, only when no
     * target is set and no external files directory exists, so a later call tries again.
     */
    private synchronized File getDir() {
        if (mDir == null) {
            if (!TextUtils.isEmpty(mTargetDir)) {
                mDir = new File(mTargetDir);
                if (!mDir.exists() && !mDir.mkdirs()) {
                    Logger.w("create directory failed, directory = " + mTargetDir);
                }
            } else {
                File externalFilesDir = mContext.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    mDir = new File(externalFilesDir, mDirName);
                    if (!mDir.exists() && !mDir.mkdirs()) {
                        Logger.w("create directory failed.");
                    }
                } else {
                    Logger.w("externalFilesDir == null");
                }
            }

        }
        return mDir;
    }

    public synchronized void addListener(String url, Listener listener) {
        // If a task exists the listener goes to it; otherwise it waits in a per-URL cache set,
        // created on first use.
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.addListener(listener);
        } else {
            Set<Listener> cacheSet = mCacheListeners.get(url);
            if (cacheSet == null) {
                cacheSet = new HashSet<>();
                mCacheListeners.put(url, cacheSet);
            }
            cacheSet.add(listener);
        }
    }

    public synchronized void removeListener(String url, Listener listener) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.removeListener(listener);
        } else {
            Set<Listener> cacheSet = mCacheListeners.get(url);
            if (cacheSet != null) {
                cacheSet.remove(listener);
            }
        }
    }

    public void start(String url) {
        mHandler.obtainMessage(ENQUEUE, url).sendToTarget();
    }

    public void pause(String url) {
        mHandler.obtainMessage(PAUSE, url).sendToTarget();
    }

    public void resume(String url) {
        mHandler.obtainMessage(RESUME, url).sendToTarget();
    }

    public void cancel(String url) {
        mHandler.obtainMessage(CANCEL, url).sendToTarget();
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops, and messages
     * posted afterwards are rejected. shutdown stops the executor from accepting new work, while
     * work already running continues.
     */
    public void release() {
        if (mNetwork != null) {
            mNetwork.removeOnChangedListener(this);
        }
        mHandlerThread.quitSafely();
        mExecutorService.shutdown();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        long start = SystemClock.elapsedRealtime();
        switch (msg.what) {
            case INIT:
                initInternal();
                break;
            case ENQUEUE:
                enqueueInternal((String) msg.obj);
                break;
            case PAUSE:
                pauseInternal((String) msg.obj);
                break;
            case RESUME:
                resumeInternal((String) msg.obj);
                break;
            case CANCEL:
                cancelInternal((String) msg.obj);
                break;
            case NETWORK_CHANGE:
                onNetworkChangeInternal();
                break;
            default:
                // Unknown codes throw before the log line, so ACTIONS is only indexed with the six
                // known codes.
                throw new IllegalArgumentException("unknown type: " + msg.what);
        }
        long end = SystemClock.elapsedRealtime();
        Logger.d("handleMessage: action = " + ACTIONS[msg.what] + ", time = " + (end - start) + "ms.");
        return true;
    }

    private void initInternal() {
        // Each stored record whose file still exists becomes a task; records whose file is gone
        // are deleted from the store. Restored tasks are not started here.
        List<DownloadRecord> records = mRecordHelper.loadRecords();
        Logger.d("records: " + records);
        if (records != null) {
            for (DownloadRecord record : records) {
                String path = record.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    mRecordHelper.removeRecord(record);
                    continue;
                }
                DownloadTask2 downloadTask = new DownloadTask2(record, mEngine, mExecutorService, mRecordHelper, mNetwork);
                // addTask also attaches any listeners registered before INIT ran.
                addTask(record.getUrl(), downloadTask);
            }
        }
        Logger.d("tasks: " + mTasks);
    }

    private synchronized DownloadTask2 getTask(String url) {
        return mTasks.get(url);
    }

    private synchronized Set<Listener> getListeners(String url) {
        DownloadTask2 task = getTask(url);
        // Returns a copy, empty when nothing is registered, so callers can loop over it outside
        // the lock.
        Set<Listener> listeners = task != null ? task.getListeners() : mCacheListeners.get(url);
        return listeners == null ? new HashSet<Listener>() : new HashSet<>(listeners);
    }

    private synchronized void addTask(String url, DownloadTask2 task) {
        // Cached listeners are handed to the new task and the cache entry is dropped.
        task.addListeners(mCacheListeners.get(url));
        mCacheListeners.remove(url);
        mTasks.put(url, task);
    }

    private synchronized void removeTask(String url, DownloadTask2 task) {
        // Moves the task's listeners back into the cache, merged with any already there, so a
        // later enqueue of the same URL reaches them again.
        Set<Listener> listeners = mCacheListeners.get(url);
        if (listeners == null) {
            listeners = new HashSet<>();
            mCacheListeners.put(url, listeners);
        }
        listeners.addAll(task.getListeners());
        mTasks.remove(url);
    }

    private void enqueueInternal(String url) {
        String filename = DownloadUtils.getFileName(url);
        File dir = getDir();
        // Without a directory no task is created, and every listener for the URL, whether cached
        // or on a task, gets onDownloadError.
        if (dir == null) {
            Logger.w("enqueue failed, no download directory: url = " + url);
            for (Listener listener : getListeners(url)) {
                listener.onDownloadError();
            }
            return;
        }
        File file = new File(dir, filename);
        DownloadTask2 task = getTask(url);
        // A known task whose file has been deleted is removed and cancelled. Below, it is replaced
        // by a fresh record that has no parts and no progress.
        if (task != null && !file.exists()) {
            removeTask(url, task);
            task.cancel();
            task = null;
        }

        if (task == null) {
            String path = file.getAbsolutePath();
            DownloadRecord record = new DownloadRecord();
            record.setUrl(url);
            record.setThreads(mThreads);
            record.setPath(path);
            task = new DownloadTask2(record, mEngine, mExecutorService, mRecordHelper, mNetwork);
            addTask(url, task);
        }

        task.start();
    }

    private void pauseInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.pause();
        } else {
            Logger.w("pause failed: url = " + url);
        }
    }

    /**
     * Resume calls start on an existing task and never creates one, unlike enqueue.
     */
    private void resumeInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.start();
        } else {
            Logger.w("resume failed: url = " + url);
        }
    }

    private void cancelInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.cancel();
            removeTask(url, task);
        } else {
            Logger.w("cancel failed: url = " + url);
        }
    }

    private void onNetworkChangeInternal() {
        // Only tasks whose record forbids mobile data react. A mobile connection pauses them;
        // otherwise a Wi-Fi connection starts them; with neither, they are left as they are.
        for (DownloadTask2 task : mTasks.values()) {
            if (task.getRecord() != null && !task.getRecord().isEnableMobile()) {
                if (mNetwork.isMobileConnected()) {
                    task.pause();
                } else if (mNetwork.isWifiConnected()) {
                    task.start();
                }
            }
        }
    }

    @Keep
    public static class Builder {
        private Context mContext;
        private int mThreads;
        private DownloadEngine mEngine;
        private RecordStore mRecordHelper;
        private ExecutorService mExecutorService;
        private String mDirName;
        private Network mNetwork;
        private String mTargetDir;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder threads(int threads) {
            this.mThreads = threads;
            return this;
        }

        public Builder engine(DownloadEngine engine) {
            this.mEngine = engine;
            return this;
        }

        public Builder recordHelper(RecordStore recordHelper) {
            this.mRecordHelper = recordHelper;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            this.mExecutorService = executorService;
            return this;
        }

        public Builder network(Network network) {
            this.mNetwork = network;
            return this;
        }

        public Builder dirName(String dirName) {
            this.mDirName = dirName;
            return this;
        }

        /**
         *
         * @param targetDir 为空时使用 externalFilesDir 下的 dirName 目录
         */
        public Builder targetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Downloader build() {
            // Defaults: 5 threads when unset or not positive, an OkHttpEngine, a SqlRecordStore
            // over the context, a cached thread pool, and the dir name Download. No network
            // monitor is defaulted, so without one no task reacts to network changes.
            if (mThreads <= 0) {
                mThreads = 5;
            }

            if (mEngine == null) {
                mEngine = new OkHttpEngine();
            }

            if (mRecordHelper == null) {
                mRecordHelper = new SqlRecordStore(mContext);
            }

            if (mExecutorService == null) {
                mExecutorService = Executors.newCachedThreadPool(DownloadUtils.threadFactory("Download Dispatcher", false));
            }

            if (TextUtils.isEmpty(mDirName)) {
                mDirName = "Download";
            }

            return new Downloader(this);
        }

    }
}
