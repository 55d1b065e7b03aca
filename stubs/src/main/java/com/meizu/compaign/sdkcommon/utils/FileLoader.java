// Stand-in for the Meizu campaign SDK's FileLoader: downloads files and app packages a campaign page asks
// for (into the app's external files), keeps their state for the page, and opens a downloaded app package
// for installing. An app without a download address cannot be fetched here (no app store), so it fails.
package com.meizu.compaign.sdkcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileLoader {
    public static class LoadState {
        public static final int LOADING = 1;
        public static final int SUCCESS = 2;
        public static final int FAILED = 3;
        public static final int CANCELED = 4;

        public int state;
        public int progress;
        public String path;
    }

    public interface IFileLoaderListener {
        void onUpdate(Map<String, LoadState> status);
    }

    private static FileLoader sInstance;
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, LoadState> mStates = new ConcurrentHashMap<>();
    private final List<IFileLoaderListener> mListeners = new CopyOnWriteArrayList<>();

    private FileLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FileLoader getInstance(Context context) {
        if (sInstance == null) sInstance = new FileLoader(context);
        return sInstance;
    }

    public boolean loadAndInstallApp(String packageName, int versionCode) {
        return loadAndInstallApp(packageName, versionCode, null);
    }

    public boolean loadAndInstallApp(String packageName, int versionCode, String address) {
        return load(packageName, packageName + "-" + versionCode + ".apk", address, true);
    }

    public boolean loadCommonFile(String fileName, String address) {
        return load(fileName, fileName, address, false);
    }

    public void cancel(String name) {
        LoadState state = mStates.get(name);
        if (state != null && state.state == LoadState.LOADING) {
            state.state = LoadState.CANCELED;
            notifyListeners();
        }
    }

    public Map<String, LoadState> getLoadStatus() {
        return new HashMap<>(mStates);
    }

    public void addListener(IFileLoaderListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(IFileLoaderListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        final Map<String, LoadState> status = getLoadStatus();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (IFileLoaderListener l : mListeners) l.onUpdate(status);
            }
        });
    }

    private boolean load(final String name, final String fileName, final String address, final boolean install) {
        LoadState old = mStates.get(name);
        if (old != null && old.state == LoadState.LOADING) return false;
        final LoadState state = new LoadState();
        mStates.put(name, state);
        if (address == null || address.isEmpty()) {
            state.state = LoadState.FAILED;
            notifyListeners();
            return false;
        }
        state.state = LoadState.LOADING;
        notifyListeners();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mContext.getExternalFilesDir(null), fileName);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    int total = conn.getContentLength();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1 && state.state == LoadState.LOADING) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) state.progress = (int) (done * 100 / total);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (state.state == LoadState.LOADING) {
                        state.state = LoadState.SUCCESS;
                        state.progress = 100;
                        state.path = file.getAbsolutePath();
                        if (install) {
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    } else {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (state.state == LoadState.LOADING) state.state = LoadState.FAILED;
                }
                notifyListeners();
            }
        }, "FileLoader").start();
        return true;
    }
}
