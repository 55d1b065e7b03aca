/*
 * Keeps one download task per key, runs each as an HTTP GET on its own async client, and reports
 * state changes to listeners on the main thread. download() creates or reuses a DownloadTask, and
 * the task posts its start to a low-priority worker thread. The response handler callbacks write
 * into the task's StateInfo and call notifyStateChanged, which hands a cloned StateInfo to the
 * task's listeners and the global ones. A task that ends in FAILED or SUCCEEDED is then dropped
 * from the map on the main thread. A file task writes the body to a file; the other kind parses a
 * JSON reply into StateInfo.content.
 */
package com.meizu.media.ebook.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;

@Singleton
public class DownloadManager {
    private Handler mainHandler;
    private Handler workerHandler;
    private Context context;
    private HttpClientManager httpClientManager;
    private AsyncHttpClient asyncHttpClient;
    /**
     * At most one task per key; finished tasks remove themselves from here (see
     * notifyStateChanged).
     */
    private Map<String, DownloadTask> downloadTaskMap = new HashMap<String, DownloadTask>();
    /**
     * Listeners told about every task's changes; guarded by synchronizing on the set itself.
     */
    private Set<DownloadStateListener> listeners = new LinkedHashSet<DownloadStateListener>();

    public Map<String, DownloadTask> getDownloadTaskMap() {
        if (downloadTaskMap == null) {
            downloadTaskMap = new LinkedHashMap<String, DownloadTask>();
        }
        return downloadTaskMap;
    }

    /**
     * Progress and outcome of one task; the task mutates a single instance, and listeners receive
     * clones of it.
     */
    public class StateInfo implements Cloneable {
        TaskType type;
        String contentId;
        String url;
        File file;
        String content;
        Throwable throwable;
        long totalSize;
        long bytesWritten;
        float percentage;
        TaskState state;
        /**
         * Query parameters for the request; stays null unless addParams receives a non-null map.
         */
        Map<String, String> params;

        /**
         * Time and byte count at the last speed calculation, used by getBytePerSecond.
         */
        long lastSpeedTime;
        long lastBytesWritten;
        long bytePerSecond;

        public StateInfo(TaskType type, String contentId, String url, File file, TaskState state) {
            this.type = type;
            this.contentId = contentId;
            this.url = url;
            this.file = file;
            this.state = state;
        }

        public String getContentId() {
            return contentId;
        }

        public String getUrl() {
            return url;
        }

        public File getFile() {
            return file;
        }

        public String getContent() {
            return content;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }

        public float getPercentage() {
            return percentage;
        }

        /**
         * Recomputes the speed only when more than 500 ms have passed since the last sample, and
         * otherwise returns the cached value. Example: 600,000 more bytes 800 ms after the last
         * sample gives 600,000 * 1000 / 800 = 750,000 bytes per second, and the sample point moves
         * to now.
         */
        public long getBytePerSecond() {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastSpeedTime > 500) {
                long interval = nowTime - lastSpeedTime;
                bytePerSecond = (bytesWritten - lastBytesWritten) * 1000 / interval;
                lastBytesWritten = bytesWritten;
                lastSpeedTime = nowTime;
            }
            return bytePerSecond;
        }

        public TaskState getTaskState() {
            return state;
        }

        @Override
        public StateInfo clone() {
            StateInfo info = null;
            try {
                info = (StateInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("DownloadManager", "CloneNotSupportedException in StateInfo.clone() ", e);
            }
            return info;
        }
    }

    public enum TaskType {
        FILE_DOWNLOAD,
        CHINESE_ALL_DOWNLOAD
    }

    public enum TaskState {
        NONE,
        PENDING,
        STARTED,
        PAUSED,
        FAILED,
        CANCELLED,
        SUCCEEDED
    }

    public interface DownloadStateListener {
        void onState(StateInfo stateInfo);
    }

    @Inject
    public DownloadManager(Context context, HttpClientManager httpClientManager) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Task starts run on this dedicated looper thread, one at a time, at minimum priority.
        HandlerThread workerThread = new HandlerThread("DownloadManager");
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());

        this.httpClientManager = httpClientManager;
        // This client comes from newAsyncHttpClient, so it is not one of the manager's shared
        // clients and gets none of their default headers.
        this.asyncHttpClient = this.httpClientManager.newAsyncHttpClient();
        this.asyncHttpClient.setTimeout(20000);
    }

    /**
     * Merges the task's listeners with the global ones and delivers one snapshot to them on the
     * main thread. Both sets are copied under their locks, so listeners can be added or removed
     * while delivery runs. The copy is a list, so a listener registered both ways is called twice.
     * Returns early only when both sets are empty.
     */
    private void notifyListeners(final Set<DownloadStateListener> set, StateInfo stateInfo) {
        if (set.size() == 0 && listeners.size() == 0) {
            return;
        }
        final List<DownloadStateListener> copy;
        synchronized (set) {
            synchronized (listeners) {
                copy = new ArrayList<DownloadStateListener>(set);
                copy.addAll(listeners);
            }
        }
        // Refreshes the cached speed before cloning so the snapshot carries it; the clone keeps
        // later writes from worker and HTTP threads out of what listeners read.
        stateInfo.getBytePerSecond();
        final StateInfo infoCopy = stateInfo.clone();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : copy) {
                    listener.onState(infoCopy);
                }
            }
        });
    }

    // 单个文件下载方法
    public void downloadFile(String key, String url, String file, DownloadStateListener listener) {
        downloadFile(key, url, null, file, listener);
    }

    public void downloadFile(String key, String url, Map<String, String> params, String file,
                             DownloadStateListener listener) {
        download(TaskType.FILE_DOWNLOAD, key, url, params, file, listener);
    }

    /**
     * Starts or joins a download under key. A file request always builds a new task that replaces
     * any earlier one with the same key, so it begins from NONE and is started. Any other type
     * reuses an existing task, which keeps its first URL and params, and only adds the listener.
     * That task restarts only if it is not already PENDING or STARTED, for example after a cancel.
     * key and url must be non-null, and so must file for a file download.
     */
    public void download(TaskType taskType, String key, String url,
                         Map<String, String> params, String file, DownloadStateListener listener) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(url);

        DownloadTask task;
        if (taskType == TaskType.FILE_DOWNLOAD) {
            File target = new File(Preconditions.checkNotNull(file));
            task = new DownloadTask(taskType, key, url, target);
            //文件下载不允许重复， 直接覆盖前一个
            getDownloadTaskMap().put(key, task);
        } else {
            task = getDownloadTaskMap().get(key);
            if (task == null) {
                task = new DownloadTask(taskType, key, url, null);
                task.addParams(params);
                getDownloadTaskMap().put(key, task);
            }
        }
        task.addListener(listener);
        // start() repeats this check on the worker thread; this one only avoids posting a start
        // that would do nothing.
        if (task.getStateInfo().state != TaskState.PENDING
                && task.getStateInfo().state != TaskState.STARTED) {
            task.start();
        }
    }

    /**
     * Has an effect only while the task is PENDING, STARTED or PAUSED; the task stays in the map
     * as CANCELLED and can be started again with resumeDownload.
     */
    public void cancelDownload(String key) {
        DownloadTask task = getDownloadTaskMap().get(key);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Does nothing unless the task under key has the given type; otherwise it cancels the task,
     * drops its listeners and forgets it, so a later download with that key starts fresh.
     */
    public void removeDownload(String key, TaskType type) {
        Map<String, DownloadTask> taskMap = getDownloadTaskMap();
        if (taskMap != null && !taskMap.isEmpty()) {
            DownloadTask task = taskMap.get(key);
            if (task != null) {
                if (task.stateInfo.type == type) {
                    task.cancel();
                    task.clearListeners();
                    taskMap.remove(key);
                }
            }
        }
    }

    /**
     * A key with no task, such as one removed after success or failure, does nothing; a task
     * already PENDING or STARTED ignores the start on the worker thread.
     */
    public void resumeDownload(String key) {
        DownloadTask task = getDownloadTaskMap().get(key);
        if (task != null) {
            task.start();
        }
    }

    public void addDownloadStateListener(String key, DownloadStateListener listener) {
        DownloadTask task = getDownloadTaskMap().get(key);
        if (task != null) {
            task.addListener(listener);
        }
    }

    public void removeDownloadStateListener(String key, DownloadStateListener listener) {
        DownloadTask task = getDownloadTaskMap().get(key);
        if (task != null) {
            task.removeListener(listener);
        }
    }

    /**
     * Returns the live, mutable StateInfo rather than a clone, or null for an unknown key.
     */
    public StateInfo getDownloadStateInfo(String key) {
        DownloadTask task = getDownloadTaskMap().get(key);
        return task != null ? task.getStateInfo() : null;
    }

    /**
     * Global listeners hear about every task, after that task's own listeners.
     */
    public void addGlobaleDownlaodStateListener(DownloadStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeGlobaleDownlaodStateListener(DownloadStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean hasTaskRunning() {
        for (DownloadTask task : getDownloadTaskMap().values()) {
            if(task.getStateInfo().state == TaskState.PENDING
                    || task.getStateInfo().state == TaskState.STARTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * FAILED and SUCCEEDED tasks leave the map soon after finishing, so they are counted only
     * until their removal runs on the main thread.
     */
    public int countTask(TaskState taskState) {
        Preconditions.checkNotNull(taskState, "TaskState should not be null");

        int count = 0;
        for (DownloadTask task : getDownloadTaskMap().values()) {
            if(task.getStateInfo().state == taskState)
                count++;
        }
        return count;
    }

    /**
     * One keyed request: its StateInfo, its own listeners and the handle of the request in flight.
     * State is changed by start on the worker thread and by the HTTP handler callbacks.
     */
    class DownloadTask {
        private StateInfo stateInfo;
        private Set<DownloadStateListener> listeners = new LinkedHashSet<DownloadStateListener>();
        /**
         * Last state reported to listeners; notifyStateChanged compares it with stateInfo.state.
         */
        private TaskState state;
        /**
         * Set when the GET is issued; cancel uses it to abort the request.
         */
        public RequestHandle requestHandle;
        /**
         * Time of the last progress notification, shared by both handlers' 500 ms throttle.
         */
        private long lastNotifyTime;

        public DownloadTask(TaskType type, String key, String url, File file) {
            this.stateInfo = new StateInfo(type, key, url, file, TaskState.NONE);
        }

        /**
         * Null is ignored; later values replace earlier ones under the same key.
         */
        public void addParams(Map<String, String> params) {
            if (params == null) {
                return;
            }
            if (stateInfo.params == null) {
                stateInfo.params = new HashMap<String, String>();
            }
            stateInfo.params.putAll(params);
        }

        /**
         * The work runs on the worker thread, so starts are serialized: a second start queued
         * behind the first sees PENDING and returns. The handler is chosen by task type, the GET
         * is issued, and only then is PENDING set and reported.
         */
        public void start() {
            Runnable startTask = new Runnable() {
                @Override
                public void run() {
                    if (stateInfo == null || stateInfo.state == TaskState.PENDING
                            || stateInfo.state == TaskState.STARTED) {
                        return;
                    }
                    AsyncHttpResponseHandler responseHandler = null;
                    if (TaskType.CHINESE_ALL_DOWNLOAD == stateInfo.type) {
                        responseHandler = new ChineseAllDownloadHandler();
                    } else {
                        responseHandler = new FileDownloadHandler(stateInfo.file);
                    }
                    RequestParams requestParams = new RequestParams(stateInfo.params);
                    requestHandle = asyncHttpClient.get(context, stateInfo.url, requestParams,
                            responseHandler);
                    stateInfo.state = TaskState.PENDING;
                    notifyStateChanged();
                }
            };
            workerHandler.post(startTask);
        }

        /**
         * Moves a live task to CANCELLED and aborts its request; a task that is NONE, CANCELLED or
         * finished is left as it is.
         */
        public void cancel() {
            if (stateInfo.state == TaskState.PENDING
                    || stateInfo.state == TaskState.STARTED
                    || stateInfo.state == TaskState.PAUSED) {
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
                stateInfo.state = TaskState.CANCELLED;
                notifyStateChanged();
            }
        }

        public void clearListeners() {
            synchronized (listeners) {
                listeners.clear();
            }
        }

        public StateInfo getStateInfo() {
            return stateInfo;
        }

        public void addListener(DownloadStateListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        public void removeListener(DownloadStateListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        /**
         * Notifies when the state differs from the last one reported, and on every call while
         * STARTED, so progress updates that keep the state still reach listeners. A FAILED or
         * SUCCEEDED task is then removed on the main thread. That removal is queued after the
         * delivery posted by notifyListeners, so listeners get the final state before their set is
         * cleared.
         */
        private void notifyStateChanged() {
            if (state != stateInfo.state || state == TaskState.STARTED) {
                state = stateInfo.state;
                notifyListeners(listeners, stateInfo);
                if(state == TaskState.FAILED || state == TaskState.SUCCEEDED){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The identity check stops this task from removing a newer task that
                            // replaced it under the same key.
                            if (getDownloadTaskMap().get(stateInfo.contentId) == DownloadTask.this) {
                                removeDownload(stateInfo.contentId, stateInfo.type);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Writes the response body into the task's file; as a range handler it can resume from
         * what the file already holds.
         */
        class FileDownloadHandler extends RangeFileAsyncHttpResponseHandler {
            public FileDownloadHandler(File file) {
                super(file);
            }

            @Override
            public void onStart() {
                if (stateInfo != null) {
                    stateInfo.state = TaskState.STARTED;
                    notifyStateChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (stateInfo != null) {
                    stateInfo.state = TaskState.FAILED;
                    stateInfo.throwable = throwable;
                    notifyStateChanged();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if (stateInfo != null) {
                    stateInfo.state = TaskState.SUCCEEDED;
                    notifyStateChanged();
                }
            }

            /**
             * Progress counts only while STARTED or SUCCEEDED. percentage is a fraction: 250 of
             * 1,000 bytes gives 0.25, and a total of 0 leaves it at 0. The fields update on every
             * call, but listeners hear at most once per 500 ms.
             */
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (stateInfo == null
                        || (stateInfo.state != TaskState.STARTED
                        && stateInfo.state != TaskState.SUCCEEDED)) {
                    return;
                }
                float percentage = (float) 0;
                if (totalSize != 0) {
                    percentage = (float) bytesWritten / (float) totalSize;
                }
                stateInfo.totalSize = totalSize;
                stateInfo.bytesWritten = bytesWritten;
                stateInfo.percentage = percentage;

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastNotifyTime > 500) {
                    notifyStateChanged();
                    lastNotifyTime = currentTime;
                }

            }
        }

        /**
         * Reads the whole reply as text; the result ends up in StateInfo.content rather than in a
         * file.
         */
        class ChineseAllDownloadHandler extends TextHttpResponseHandler {
            private ChineseAllDownloadHandler() {
            }

            @Override
            public void onStart() {
                stateInfo.state = TaskState.STARTED;
                notifyStateChanged();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                stateInfo.state = TaskState.FAILED;
                stateInfo.throwable = throwable;
                notifyStateChanged();
            }

            /**
             * Succeeds only when the JSON parses and error_code is 0, taking the summary as
             * content. A nonzero code or any exception, such as unparseable text or a missing data
             * object, marks the task FAILED. Either way, exactly one notification follows.
             */
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    Gson gson = new Gson();
                    ServerApi.ChineseAllResult data = gson.fromJson(s, ServerApi.ChineseAllResult.class);
                    if (data.error_code == 0) {
                        stateInfo.content = data.data.summary;
                        stateInfo.state = TaskState.SUCCEEDED;
                    } else {
                        stateInfo.state = TaskState.FAILED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stateInfo.state = TaskState.FAILED;
                }
                notifyStateChanged();
            }

            /**
             * Same progress and throttle rules as the file handler.
             */
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (stateInfo.state != TaskState.STARTED && stateInfo.state != TaskState.SUCCEEDED) {
                    return;
                }
                float percentage = (float) 0;
                if (totalSize != 0) {
                    percentage = (float) bytesWritten / (float) totalSize;
                }
                stateInfo.totalSize = totalSize;
                stateInfo.bytesWritten = bytesWritten;
                stateInfo.percentage = percentage;

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastNotifyTime > 500) {
                    notifyStateChanged();
                    lastNotifyTime = currentTime;
                }

            }
        }

    }
}
