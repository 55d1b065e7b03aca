/*
 * Checks the server for an update, downloads the package it names, then checks the file's MD5 and
 * package name before opening the system installer. init must run first, since it sets the
 * context, config and cache that every later call uses. checkUpdate fetches on the io scheduler,
 * stores the result in upgradeInfo and reports to UpdateManager on the main thread. download reads
 * that stored upgradeInfo, and on completion records the file in downloadedApk, which install
 * reads. So the calls must come in the order checkUpdate, download, install, and failures after
 * download are reported through UpdateManager.onUpgradeFailed.
 */
package com.lanrera.android.update;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.zx.UpdateApi;
import com.lanrera.android.update.zx.UpdateConfigBean;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/**
 * 服务端检查更新
 */
class ZxUpdateImpl implements IUpdate {

    private static final String TAG = "ZxUpdate";

    private Context context;
    /**
     * Set by checkUpdate whenever the server returns a config, even when an automatic check then
     * hides it because of the cache; download and verifyApk read it later.
     */
    private ZxUpgradeInfo upgradeInfo;

    private UpdateConfig config;

    /**
     * Null until a download completes; install dereferences it, so install is valid only after
     * onDownloadComplete has run.
     */
    private ApkChecksum downloadedApk;
    private UpdateCache updateCache;

    @Override
    public void init(Application app, UpdateConfig config) {
        this.context = app;
        this.config = config;
        this.updateCache = new UpdateCache(app);
    }

    @Override
    public void checkUpdate(final boolean manual) {
        // Runs on the caller's thread, before the background fetch is scheduled.
        updateCache.refresh();
        Observable.fromCallable(new Callable<ZxUpgradeInfo>() {
            @Override
            public ZxUpgradeInfo call() throws Exception {
                UpdateConfigBean update = fetchUpdateConfig(manual);
                // A missing result or value yields EMPTY rather than null, so the subscriber can
                // tell "nothing to show" apart from a failed request, which sends null.
                if (update == null) {
                    return ZxUpgradeInfo.EMPTY;
                }

                ZxUpgradeInfo upgradeInfo = new ZxUpgradeInfo(update);
                ZxUpdateImpl.this.upgradeInfo = upgradeInfo;

                // Automatic checks suppress an upgrade the cache already holds; manual checks save
                // it and always return it so a dialog is shown.
                if (!manual) {
                    // 自动检测更新
                    if (updateCache.isCached(upgradeInfo)) {
                        //升级已被缓存，不再弹框显示。
                        return ZxUpgradeInfo.EMPTY;
                    }
                } else {
                    // 手动检测更新，每次都返回升级信息进行弹框。
                    updateCache.save(upgradeInfo);
                }

                return upgradeInfo;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZxUpgradeInfo>() {
                    @Override
                    public void accept(ZxUpgradeInfo t) throws Exception {
                        // observeOn puts this callback on the main thread, so UpdateManager
                        // handles the result there.
                        UpdateManager.getInstance().onUpgradeResponse(t, manual);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //处理服务接口发送的异常
                        Logger.i(TAG, "checkUpdate: ", throwable);
                        // Exceptions rethrown by fetchUpdateConfig end up here and are reported as
                        // a null result.
                        UpdateManager.getInstance().onUpgradeResponse(null, manual);
                    }
                });
    }

    /**
     * Makes a blocking request, so it must stay off the main thread; it returns null when the
     * response or its value is null.
     */
    @WorkerThread
    private UpdateConfigBean fetchUpdateConfig(final boolean manual) {
        HttpResultBean<UpdateConfigBean> resultBean;
        try {
            resultBean = ApiServiceFactory.getInstance().create(UpdateApi.class).checkUpdate();
        } catch (Exception ex) {
            Logger.e(TAG, "checkUpdateInternal: ", ex);
            // Precise rethrow: the method declares no throws clause, so ex can only be an
            // unchecked exception here; it propagates to the Observable's error path.
            throw ex;
        }
        if (resultBean != null && resultBean.getValue() != null) {
            return resultBean.getValue();
        }

        return null;
    }

    /**
     * Requires a prior checkUpdate that stored upgradeInfo; otherwise downloadFile gets null.
     */
    @Override
    public void download(ZxDownloadListener listener) {
        downloadFile(upgradeInfo, listener);
    }

    private void downloadFile(final ZxUpgradeInfo upgradeInfo, final ZxDownloadListener listener) {
        Logger.i(TAG, "downloadFile: " + upgradeInfo.apkUrl);
        // A single download thread is used for the package.
        Downloader downloader = new Downloader.Builder(context)
                .threads(1)
                .build();
        Listener downloadListener = new Listener() {
            @Override
            public void onDownloadStart() {
                Log.i(TAG, "onDownloadStart: ");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d(TAG, "onDownloadProgress() called with: i = [" + i + "]");
                if (listener != null) {
                    listener.onprogress(i);
                }
            }

            @Override
            public void onDownloadPause() {
                Logger.d(TAG, "onDownloadPause() called");
                if (null != listener) {
                    listener.onDownloadPause();
                }
            }

            @Override
            public void onDownloadComplete(String s) {
                Logger.i(TAG, "onDownloadComplete() called with: s = [" + s + "]");
                // s is the path of the downloaded file.
                File file = new File(s);
                // Pairs the file with the expected MD5 so that install can find it later.
                downloadedApk = new ApkChecksum(file, upgradeInfo.getMd5());
                // UpdateManager is notified before the caller's listener.
                UpdateManager.getInstance().onDownloadCompleted(upgradeInfo, s, true);
                if (listener != null) {
                    listener.onCompleted(upgradeInfo, s);
                }
            }

            @Override
            public void onDownloadError() {
                // Errors and cancellations both map to onFail, so the caller cannot tell them
                // apart; pauses are forwarded separately.
                Log.d(TAG, "onDownloadError() called");
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onDownloadCancel() {
                Log.d(TAG, "onDownloadCancel() called");
                if (listener != null) {
                    listener.onFail();
                }
            }
        };
        // The listener is registered under the same URL before start, so callbacks from the
        // beginning of the download reach it.
        downloader.addListener(upgradeInfo.getUrl(), downloadListener);
        downloader.start(upgradeInfo.getUrl());
    }

    /**
     * All checks run on the io scheduler; any exception thrown inside doOnNext is turned into an
     * onUpgradeFailed call by doOnError.
     */
    private void verifyApk(final Context context, File apkFile) {
        Observable.just(apkFile)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<File>() { //包名校验，在工作线程执行
                    @Override
                    public void accept(File file) throws Exception {
                        // A missing file ends the check silently, without a failure callback.
                        if (!file.exists()) {
                            return;
                        }
                        String expectedMd5 = upgradeInfo != null ? upgradeInfo.getMd5() : null;
                        // Compares trimmed and case-insensitive, so an expected " 9E10..." matches
                        // a computed "9e10..."; a null expected MD5 counts as a mismatch.
                        if (expectedMd5 == null || !expectedMd5.trim().equalsIgnoreCase(fileMd5(file))) {
                            Logger.e(TAG, "md5 not match: file: " + file);
                            UpdateManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                            return;
                        }
                        /**
                         * 验证APK包名跟当前安装包名相同才能安装。
                         */
                        String apkPkg = getApkPackageName(file, context);
                        // Throws NameNotFoundException if the app's own package can't be found;
                        // that goes to doOnError.
                        String installedPkg = getInstalledPackageName(context);

                        // A null apkPkg, meaning the archive could not be parsed, takes the
                        // failure branch.
                        if (null != apkPkg
                                && apkPkg.equals(installedPkg)) {
                            startInstall(file);
                        } else {
                            Logger.e(TAG, "sign not match: file: " + apkPkg + " apk: " + installedPkg);

                            //包名与当前安装包名不相同,必须弹框提示升级。
                            UpdateManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                        }

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UpdateManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                        Log.i("ZxUpdate", "accept: " + throwable.getMessage(), throwable);
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 已在doOnError中处理
                    }
                });
    }

    /**
     * Called from the io thread inside verifyApk.
     */
    @WorkerThread
    private void startInstall(File file) {
        try {

            Intent intent = new Intent("android.intent.action.VIEW");
            // The authority is the app's package name plus ".fileprovider", so a FileProvider with
            // that authority must cover the file's directory.
            Uri data = FileProvider.getUriForFile(context, this.context.getPackageName() + ".fileprovider", file);
            // NEW_TASK lets the activity start from a non-Activity context; the read grant lets
            // the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable throwable) {
            // Failures are only logged; no failure callback is sent.
            Logger.d(TAG, "startInstall() called with: file = [" + file + "]", throwable);
        }

    }

    /**
     * Looks up the running app's own package, so when found the result equals
     * context.getPackageName().
     */
    private String getInstalledPackageName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();

        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);

        if (packageInfo == null) {
            return null;
        }

        return packageInfo.packageName;

    }

    /**
     * Streams the file in 8192-byte chunks and closes it in finally, even when a read fails.
     */
    private static String fileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff"; 16 bytes give
            // 32 lowercase hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private String getApkPackageName(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        // Parses the package archive on disk; a file that can't be parsed gives null.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }

        return packageInfo.packageName;

    }


    @Override
    public void install() {
        // Verifies and installs the most recently downloaded file.
        verifyApk(context, downloadedApk.file);
    }

}
