/*
 * Tracks file downloads in a process-wide singleton, mapping each key (a package name or caller
 * key) to a LoadState. FileDownloader does the transfers into an autoloadTemp cache folder, which
 * is emptied when the singleton is built. Package downloads either resolve the file URL from a
 * JSON API first or use a given URL, and they install the APK once complete. Every status or
 * progress change in a LoadState calls refreshStates on the singleton. refreshStates passes the
 * whole map to the listeners, then drops entries that have ended and deletes their files.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.data.FreeAppBean;
import com.lanrera.android.hybrid.support.browser.download.BrowserDownloadUtils;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileLoader {
    private static FileLoader instance = null;
    private Context context = null;
    /**
     * A key present here blocks any new download for it until refreshStates removes the entry.
     */
    private ConcurrentHashMap<String, LoadState> loadStates = new ConcurrentHashMap<>();
    /**
     * Guarded by synchronizing on the list itself in add, remove and refreshStates.
     */
    private List<UpdateListener> listeners = new ArrayList<>();

    private static void logError(String s) {
        Logger.e("FileLoader", s);
    }

    private final String tempDir;

    /**
     * Builds the singleton with the application context on the first call; later calls ignore
     * their context argument.
     */
    public static FileLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLoader.class) {
                if (instance == null) {
                    instance = new FileLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FileLoader(Context context) {
        this.context = context;
        tempDir = context.getExternalCacheDir() + "/autoloadTemp/";
        // Empties the temp folder at construction, so no file from before the singleton existed is
        // kept.
        FileUtil.clearFolder(new File(tempDir));
    }

    public void addListener(UpdateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(UpdateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public Map<String, LoadState> getLoadStates() {
        return loadStates;
    }

    public boolean downloadPackage(String packageName, int versionCode) {
        // Refuses when the key is already tracked or the installed version is at least the
        // requested one. For example, installed 12 and requested 12 returns false.
        if (loadStates.containsKey(packageName) ||
            PackageUtil.getPackageVersionCode(context, packageName) >= versionCode) {
            return false;
        }
        // This is an API URL, not the file URL; requestDownloadUrl resolves it.
        String downloadUrl = BrowserDownloadUtils.getUrlByPackageName(0, packageName,
                versionCode, context);
        LoadState state = new LoadState(versionCode, true);
        // The entry must be in the map before setStatus(1), because the refresh it triggers
        // reports the map and the download helpers look the state up by key.
        loadStates.put(packageName, state);
        state.setStatus(1);
        requestDownloadUrl(packageName, downloadUrl);
        return true;
    }

    public boolean downloadPackageFromUrl(String packageName, int versionCode, String downloadUrl) {
        if (loadStates.containsKey(packageName) ||
            PackageUtil.getPackageVersionCode(context, packageName) >= versionCode) {
            return false;
        }
        LoadState state = new LoadState(versionCode, true);
        loadStates.put(packageName, state);
        state.setStatus(1);
        downloadToFile(packageName, downloadUrl);
        return true;
    }

    /**
     * A plain download with no version check and no install. Because needInstall is false,
     * refreshStates drops the entry at status 3 but keeps the file.
     */
    public boolean startDownload(String key, String downloadUrl) {
        if (loadStates.containsKey(key)) {
            return false;
        }
        LoadState state = new LoadState();
        loadStates.put(key, state);
        state.setStatus(1);
        downloadToFile(key, downloadUrl);
        return true;
    }

    public void cancelDownload(String key) {
        LoadState state = loadStates.get(key);
        if (state != null) {
            if (state.getTaskId() > 0) {
                FileDownloader.getInstance(context).cancel(state.getTaskId());
            }
            // Only a state still at status 1 is marked cancelled (-2), which makes refreshStates
            // remove it and delete its file.
            if (state.status == 1) {
                state.setStatus(-2);
            }
        }
    }

    private void requestDownloadUrl(final String key, String downloadApiUrl) {
        final LoadState state = loadStates.get(key);
        if (state == null) {
            return;
        }
        FileDownloader.getInstance(context).fetchText(downloadApiUrl, new CompletionCallback<String>(null) {
            @Override
            protected void onComplete(String result) {
                try {
                    // Any parse failure, including a null bean or value, lands in the catch block
                    // and marks the state failed (-1).
                    FreeAppBean appBean = new Gson().fromJson(result, FreeAppBean.class);
                    String downloadUrl = appBean.getValue().getDownload_url();
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        downloadToFile(key, downloadUrl);
                    } else {
                        state.setStatus(-1);
                    }
                } catch (Exception ex) {
                    logError("requestAppAddress: " + ex);
                    state.setStatus(-1);
                }
            }
        });
    }

    private void downloadToFile(final String key, final String downloadUrl) {
        final LoadState state = loadStates.get(key);
        if (state == null) {
            return;
        }
        // The path is the temp folder plus the key; setFilePath appends .apk when the state will
        // be installed.
        state.setFilePath(tempDir + key);
        long taskId = FileDownloader.getInstance(context).download(downloadUrl, state.getFilePath(), new CompletionCallback<Pair<Integer, Integer>>(null) {
            @Override
            protected void onComplete(Pair<Integer, Integer> result) {
                // The pair is (bytes so far, total bytes). A total of 0 means the size is not
                // known yet, a negative total means failure, and a negative current means
                // cancellation.
                int total = result.second;
                int current = result.first;
                if (total == 0) {
                    state.setStatus(2);
                } else if (total < 0) {
                    state.setStatus(-1);
                } else if (current < 0) {
                    state.setStatus(-2);
                } else if (current >= total) {
                    state.progress = 100;
                    state.setStatus(3);
                    if (state.isNeedInstall()) {
                        installDownloadedPackage(key, state.getFilePath());
                    }
                } else {
                    // The multiply is done in long because current * 100 overflows int above about
                    // 21 MB. For example, 512 of 2048 gives 25. Progress is only raised, never
                    // lowered.
                    int progress = (int) ((long) current * 100 / total);
                    if (progress > state.getProgress()) {
                        state.setProgress(progress);
                    }
                }
            }
        });
        // The task id is stored only after download returns; cancelDownload cancels the transfer
        // only once the id is positive.
        state.setTaskId(taskId);
    }

    private void installDownloadedPackage(String key, String filePath) {
        final LoadState state = loadStates.get(key);
        if (state == null) {
            return;
        }
        // Installing (4) survives refreshStates. The observer then sets 5 or -3, and either one
        // causes the entry to be removed and the file deleted.
        state.setStatus(4);
        File packageFile = new File(filePath);
        PackageUtil.installPackage(context, packageFile, new PackageUtil.InstallObserver() {
            @Override
            public void installed(File file, boolean success) {
                state.setStatus(success ? 5 : -3);
            }
        });
    }

    /**
     * Listeners see the live map before pruning, so each final status is reported once before its
     * entry disappears.
     */
    private void refreshStates() {
        synchronized (listeners) {
            for (UpdateListener listener : listeners) {
                listener.onUpdate(loadStates);
            }
        }
        // ConcurrentHashMap key views allow removal while iterating, so entries can be dropped
        // inside this loop.
        Set<String> keys = loadStates.keySet();
        for (String key : keys) {
            LoadState state = loadStates.get(key);
            int status = state.getStatus();
            // Removes statuses 0 or below and installed (5), deleting the file. Downloaded-only
            // plain entries (3) are removed below, but their file is kept.
            if (status <= 0 || status == 5) {
                loadStates.remove(key);
                if (state.getFilePath() != null) {
                    new File(state.getFilePath()).delete();
                }
            } else if (!state.isNeedInstall() && status == 3) {
                loadStates.remove(key);
            }
        }
    }

    public interface UpdateListener {
        void onUpdate(Map<String, LoadState> states);
    }

    @Keep
    public static class LoadState {
        private int versionCode = 0;
        private int progress = 0;
        // 1 requesting, 2 size not known yet, 3 downloaded, 4 installing, 5 installed;
        // -1 failed, -2 cancelled, -3 install failed
        private int status = 0;
        private String filePath;
        private transient long taskId;
        private transient boolean needInstall = false;

        public LoadState() {
        }

        public LoadState(int versionCode, boolean needInstall) {
            this.versionCode = versionCode;
            this.needInstall = needInstall;
        }

        public boolean isNeedInstall() {
            return needInstall;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public int getProgress() {
            return progress;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            // needInstall must be set before this call, which the constructor guarantees. For
            // example, a path ending com.x becomes com.x.apk for an install, while plain downloads
            // keep the key as the file name.
            if (needInstall && !filePath.endsWith(".apk")) {
                this.filePath = filePath + ".apk";
            } else {
                this.filePath = filePath;
            }
        }

        /**
         * Listeners are notified only when the value actually changes, and they are called on
         * whichever thread made the change.
         */
        public void setProgress(int progress) {
            if (this.progress != progress) {
                this.progress = progress;
                if (instance != null) {
                    instance.refreshStates();
                }
            }
        }

        public int getStatus() {
            return status;
        }

        /**
         * Same change-only rule as setProgress; each new status triggers a refreshStates call that
         * may remove this state from the map.
         */
        public void setStatus(int status) {
            if (this.status != status) {
                this.status = status;
                if (instance != null) {
                    instance.refreshStates();
                }
            }
        }

        @Override
        public String toString() {
            // Formats as version-status-progress, for example 12-3-100.
            return versionCode + "-" + status + "-" + progress;
        }
    }
}
