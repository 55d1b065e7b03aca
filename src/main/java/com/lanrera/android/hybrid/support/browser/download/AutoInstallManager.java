/*
 * Downloads and installs apps for registered web views and reports each step to them as a
 * notifyAppStatus JavaScript call. Each request lives in a task keyed by package name and moves
 * from resolving a download URL through a JSON lookup, to downloading the APK into the external
 * cache directory, to installing it. The task is removed once installation ends, and any failure
 * or cancellation removes it too. While a task exists, getInstallState reports 3, and a second
 * installApp call cancels it. Status posts run on the main thread and reach every web view
 * registered at that moment.
 */
package com.lanrera.android.hybrid.support.browser.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.R;
import com.lanrera.android.hybrid.data.FreeAppBean;
import com.lanrera.android.hybrid.utils.CompletionCallback;
import com.lanrera.android.hybrid.utils.FileDownloader;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AutoInstallManager {

    /**
     * Process-wide instance made by getInstance; the constructor is also public, so separate
     * instances with their own task maps can exist.
     */
    private static AutoInstallManager instance = null;
    private Context context = null;
    /**
     * A key means a request is in flight for that package, or for that APK URL when started by
     * prepareDownload; entries go on error, cancellation and install result.
     */
    private ConcurrentHashMap<String, AppInstallTask> tasks = new ConcurrentHashMap<String, AppInstallTask>();
    /**
     * Guarded by synchronizing on the list itself, both when registering and while postStatus
     * walks it.
     */
    private List<WebView> webViews = new ArrayList<>();

    public static AutoInstallManager getInstance(Context context) {
        // Double-checked creation: only the context from the first call is used, and later
        // arguments are ignored.
        if (instance == null) {
            synchronized (AutoInstallManager.class) {
                if (instance == null) {
                    instance = new AutoInstallManager(context);
                }
            }
        }
        return instance;
    }

    public AutoInstallManager(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void registerWebView(WebView webView) {
        synchronized (webViews) {
            if (!webViews.contains(webView)) {
                webViews.add(webView);
            }
        }
    }

    public void unregisterWebView(WebView webView) {
        synchronized (webViews) {
            webViews.remove(webView);
        }
    }

    public int getInstallState(String packageName, int targetVersion) {
        // Codes: 0 not installed, 1 installed at or above targetVersion, 2 installed but older, 3
        // task exists. E.g. installed version 5 with target 7 gives 2, and a running task gives 3
        // even when the app is installed.
        int state = 0;
        if (tasks.containsKey(packageName)) {
            return 3;
        }
        int versionCode = PackageUtil.getPackageVersionCode(context, packageName);
        if (versionCode > 0) {
            return versionCode >= targetVersion ? 1 : 2;
        }

        return state;
    }

    public void installApp(String packageName, int targetVersion) {
        int state = getInstallState(packageName, targetVersion);
        // Acts as a toggle: launch when current, cancel when in progress, otherwise start a
        // download for install or update.
        switch (state) {
            case 1:
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    context.startActivity(intent);
                }
                break;
            case 3:
                AppInstallTask task = tasks.get(packageName);
                // A non-zero downloadId means the APK download has begun and is cancelled through
                // FileDownloader; before that, while the URL is still being resolved, the task is
                // dropped and the cancellation is reported directly.
                if (task != null && task.downloadId != 0) {
                    FileDownloader fileDownloader = FileDownloader.getInstance(context);
                    fileDownloader.cancelDownload(task.downloadId);
                } else {
                    tasks.remove(packageName);
                    postStatus(packageName, context.getString(R.string.zx_install_app), true, "STATE_DOWNLOAD_CANCLED", 0);
                }
                break;
            default:
                // The task must exist before resolveDownloadUrl, which returns silently when it
                // finds none.
                tasks.put(packageName, new AppInstallTask(packageName, state));
                String downloadUrl = BrowserDownloadUtils.getUrlByPackageName(0, packageName, targetVersion, context);
                resolveDownloadUrl(packageName, downloadUrl);
                break;
        }
    }

    public void prepareDownload(String apkUrl) {
        // The APK URL serves as both the task key and the packageName in status posts, and URL
        // resolution is skipped.
        tasks.put(apkUrl, new AppInstallTask(apkUrl, 0));
        downloadApk(apkUrl, apkUrl);
    }

    public void installAppById(int departmentId, String packageName) {
        // Unlike installApp, any installed version is launched without a version check, and no
        // in-progress check is made.
        int versionCode = PackageUtil.getPackageVersionCode(context, packageName);
        if (versionCode > 0) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            tasks.put(packageName, new AppInstallTask(packageName, 0));
            String downloadUrl = BrowserDownloadUtils.getUrlByID(departmentId, context);
            resolveDownloadUrl(packageName, downloadUrl);
        }
    }

    private void resolveDownloadUrl(final String packageName, String url) {
        // A task removed in the meantime, e.g. by cancellation, stops the chain here.
        final AppInstallTask task = tasks.get(packageName);
        if (task == null) {
            return;
        }
        final int state = task.state;
        postStatus(packageName, context.getString(R.string.zx_downloading), true, "STATE_PREPARING", state);
        FileDownloader fileDownloader = FileDownloader.getInstance(context);
        fileDownloader.fetch(url, new CompletionCallback<String>(null) {
            @Override
            protected void onComplete(String result) {
                String apkUrl = null;
                try {
                    // Expects JSON whose value object carries download_url; a parse failure or any
                    // missing part leaves apkUrl null, which is reported as a download error.
                    FreeAppBean bean = new Gson().fromJson(result, FreeAppBean.class);
                    apkUrl = bean.getValue().getDownload_url();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(apkUrl)) {
                    tasks.remove(packageName);
                    postStatus(packageName, context.getString(R.string.zx_download_error), true, "STATE_DOWNLOAD_ERROR", state);
                } else {
                    downloadApk(packageName, apkUrl);
                }
            }
        });
    }

    private void downloadApk(final String packageName, String url) {
        final AppInstallTask task = tasks.get(packageName);
        if (task == null) {
            return;
        }
        final int state = task.state;
        postStatus(packageName, context.getString(R.string.zx_downloading), true, "STATE_PREPARING", state);
        FileDownloader fileDownloader = FileDownloader.getInstance(context);
        // The file is named after the current time in milliseconds, so each download gets a new
        // file in the external cache directory.
        final String apkPath = context.getExternalCacheDir() + "/" + System.currentTimeMillis() + ".apk";
        task.downloadId = fileDownloader.download(url, apkPath, new CompletionCallback<Pair<Integer, Integer>>(null) {
            @Override
            protected void onComplete(Pair<Integer, Integer> integerIntegerPair) {
                // The pair carries (current, total); zero and negative values are handled before
                // any percentage is computed.
                int max = integerIntegerPair.second;
                int current = integerIntegerPair.first;
                if (max == 0) {
                    postStatus(packageName, "0%", true, "STATE_DOWNLOADING", state);
                } else if (max < 0) {
                    new File(apkPath).delete();
                    tasks.remove(packageName);
                    postStatus(packageName, context.getString(R.string.zx_download_error), true, "STATE_DOWNLOAD_ERROR", state);
                } else if (current < 0) {
                    new File(apkPath).delete();
                    tasks.remove(packageName);
                    postStatus(packageName, context.getString(R.string.zx_install_app), true, "STATE_DOWNLOAD_CANCLED", state);
                } else if (current >= max) {
                    postStatus(packageName, context.getString(R.string.zx_download_complete), true, "STATE_DOWNLOAD_COMPLETE", state);
                    installApk(packageName, apkPath);
                } else {
                    // Multiplying as long avoids int overflow, e.g. current 30,000,000 of
                    // 60,000,000 gives 50 rather than a wrapped value.
                    int process = (int) (current * 100L / max);
                    // Each post raises task.progress by one, and a post needs the percent to reach
                    // it, so a task sends at most 100 progress posts however often the downloader
                    // reports.
                    if (process >= task.progress) {
                        task.progress++;
                        postStatus(packageName, process + "%", true, "STATE_DOWNLOADING", state);
                    }
                }
            }
        });
    }

    private void installApk(final String packageName, String apkPath) {
        final AppInstallTask task = tasks.get(packageName);
        if (task == null) {
            return;
        }

        final int state = task.state;
        // enabled is false only for this status, while installation runs.
        postStatus(packageName, context.getString(R.string.zx_installing), false, "STATE_INSTALLING", state);
        PackageUtil.installPackage(context, new File(apkPath), new PackageUtil.InstallObserver() {
            @Override
            public void installed(File packageFile, boolean success) {
                // The APK is deleted and the task removed whatever the outcome, so getInstallState
                // stops returning 3.
                packageFile.delete();
                tasks.remove(packageName);
                if (success) {
                    postStatus(packageName, context.getString(R.string.zx_open_app), true, "STATE_INSTALL_COMPLETE", state);
                } else {
                    postStatus(packageName, context.getString(R.string.zx_install_error), true, "STATE_INSTALL_ERROR", state);
                }
            }
        });
    }

    private void postStatus(String packageName, String text, boolean enabled, String status, int state) {
        // Produces e.g. javascript:notifyAppStatus("com.x","50%",true,"STATE_DOWNLOADING",1); the
        // strings are escaped and quoted, while enabled and state are written as bare literals.
        final String format = String.format(Locale.getDefault(), "javascript:notifyAppStatus(\"%s\",\"%s\",%s,\"%s\",%s)", escapeJs(packageName), escapeJs(text), enabled, escapeJs(status), state);
        Logger.e("AutoInstallManager", "postJSCallback:" + format);
        // WebView.loadUrl must run on the main thread, so the script is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (webViews) {
                    for (WebView view : webViews) {
                        view.loadUrl(format);
                    }
                }
            }
        });
    }

    // 转义反斜杠和双引号，避免参数破坏JS字符串字面量
    private static String escapeJs(String value) {
        // A null argument stays null, and String.format then writes the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; escaping quotes first would let this step double the
        // backslash just added, turning a"b into a\\"b instead of a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Per-request record: state is the value reported to JavaScript, progress is the throttle
     * counter and downloadId is the downloader's handle, 0 until the download starts.
     */
    public class AppInstallTask {
        String packageName = null;
        int state = 0;
        int progress = 0;
        long downloadId = 0;

        public AppInstallTask(String packageName, int state) {
            this.packageName = packageName;
            // Maps getInstallState codes: 0 (not installed) becomes 1 and 2 (update) stays 2; any
            // other input leaves 0.
            if (state == 0) {
                this.state = 1;
            } else if (state == 2) {
                this.state = 2;
            }
        }
    }
}
