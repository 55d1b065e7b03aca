/*
 * Bridges the library Downloader, which is driven by URL, to DownloadTask2 and the single
 * DownloadCallback. start attaches a per-task TaskListener and starts the URL; each end event from
 * the library detaches that listener, cancels the library download on error and pause, and then
 * passes the task to the callback. Network changes from NetworkManager are relayed to the library
 * through NetworkAdapter.
 */
package com.lanrera.zxbook.reader.epub.download;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.downloader.Network;
import com.lanrera.android.downloader.OkHttpEngine;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.reader.epub.EpubFileUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

class EpubDownloaderImpl implements NetworkManager.NetworkChangeListener, EpubDownloader {
    private static final String TAG = "EpubDownloaderImpl";
    /**
     * One listener per task, so an equal task started again reuses its listener instead of adding
     * a second map entry.
     */
    private Map<DownloadTask2, TaskListener> listenerMap = new HashMap<>();
    private DownloadCallback callback;
    private Downloader downloader;
    private NetworkAdapter networkAdapter;

    EpubDownloaderImpl() {
        // The registration lasts for the life of this object, relaying each network change.
        NetworkManager.getInstance().addNetworkChangeListener(this);

        OkHttpClient client = ApiServiceFactory.getInstance().getDownloadClient();
        OkHttpEngine engine = new OkHttpEngine(client);
        networkAdapter = new NetworkAdapter();
        downloader = new Downloader.Builder(AppUtils.getContext())
                .engine(engine)
                .network(networkAdapter)
                .targetDir(EpubFileUtils.getEpubDownloadDir(AppUtils.getContext()))
                .build();
    }

    @Override
    public void start(DownloadTask2 task, boolean isOnNetwork3G) {
        // The listener is attached before starting so the library's earliest events reach it.
        setupListener(task);

        Logger.d(TAG, "invoke start for task = " + task);

        downloader.start(task.getUrl());
    }

    private synchronized void setupListener(DownloadTask2 task) {
        TaskListener listener = listenerMap.get(task);
        if (listener == null) {
            listener = new TaskListener(task);
            Logger.d(TAG, "setupListener for task = " + task);
            listenerMap.put(task, listener);
        }
        downloader.addListener(task.getUrl(), listener);
    }

    /**
     * Removing from both the map and the library stops later events on the URL from reaching this
     * task and lets a restart create a fresh listener.
     */
    private synchronized void teardownListener(TaskListener listener) {
        Logger.d(TAG, "unSetupListener for task = " + listener.task);
        listenerMap.remove(listener.task);
        downloader.removeListener(listener.task.getUrl(), listener);
    }

    @Override
    public void setListener(DownloadCallback callback) {
        this.callback = callback;
    }

    private void handleComplete(TaskListener listener, String path) {
        // Detaching before reporting means a start made from within the callback finds no listener
        // and attaches a new one.
        teardownListener(listener);
        if (callback != null) {
            callback.onComplete(listener.task, path);
        }
    }

    private void handleError(TaskListener listener) {
        teardownListener(listener);
        // Error and pause also cancel the library download by URL; the manager then maps them to
        // -1 and -2.
        downloader.cancel(listener.task.getUrl());
        if (callback != null) {
            callback.onError(listener.task);
        }
    }

    private void handlePause(TaskListener listener) {
        teardownListener(listener);
        downloader.cancel(listener.task.getUrl());
        if (callback != null) {
            callback.onPause(listener.task);
        }
    }

    /**
     * Cancel detaches the listener and reports the task as failed, so a caller waiting on it is
     * released.
     */
    private void handleCancel(TaskListener listener) {
        teardownListener(listener);
        if (callback != null) {
            callback.onError(listener.task);
        }
    }

    @Override
    public void onNetworkChange() {
        networkAdapter.notifyChanged();
    }

    /**
     * Exposes NetworkManager state to the library; it holds at most one change listener, add
     * replaces it and remove clears it whatever is passed.
     */
    private static class NetworkAdapter implements Network {
        private OnChangedListener changedListener;

        @Override
        public void addOnChangedListener(OnChangedListener onChangedListener) {
            changedListener = onChangedListener;
        }

        @Override
        public void removeOnChangedListener(OnChangedListener onChangedListener) {
            changedListener = null;
        }

        @Override
        public boolean isMobileConnected() {
            return NetworkManager.getInstance().isMobileConnected();
        }

        @Override
        public boolean isWifiConnected() {
            return NetworkManager.getInstance().isWifiConnected();
        }

        public void notifyChanged() {
            if (changedListener != null) {
                changedListener.onChanged();
            }
        }
    }

    private class TaskListener implements Listener {
        private final DownloadTask2 task;
        /**
         * Starts at -1 so the first reported value always counts as a change.
         */
        private int progress = -1;

        private TaskListener(DownloadTask2 task) {
            this.task = task;
        }

        @Override
        public void onDownloadStart() {
            Logger.d(TAG, "onDownloadStart task = " + task);
        }

        @Override
        public void onDownloadProgress(int p) {
            // Logs only multiples of 10 when the value changes: reports of 30, 30, 35, 40 log 30
            // and 40.
            if (progress != p && p % 10 == 0) {
                Logger.d(TAG, "onDownloadProgress progress = " + p + ", task = " + task);
            }
            progress = p;
        }

        @Override
        public void onDownloadPause() {
            Logger.d(TAG, "onDownloadPause task = " + task);
            handlePause(this);
        }

        @Override
        public void onDownloadComplete(String path) {
            Logger.d(TAG, "onDownloadComplete task = " + task);
            handleComplete(this, path);
        }

        @Override
        public void onDownloadError() {
            Logger.d(TAG, "onDownloadError task = " + task);
            handleError(this);
        }

        @Override
        public void onDownloadCancel() {
            Logger.d(TAG, "onDownloadCancel task = " + task);
            handleCancel(this);
        }
    }
}
