/*
 * Keeps the hybrid pay H5 package in the app cache up to date on a dedicated background thread.
 * checkAndDownload queues a task that compares the bundled asset config.json with a downloaded
 * copy. When the remote entry is newer and has a different MD5, the task downloads the zip, checks
 * its MD5 and unzips it into payNativeCache. The last-modified values for the config and for the
 * installed package are kept in PayHybridPreferenceHelper across runs. cancel only stops handling
 * of the config response, while finish queues shutdown of the worker thread behind any pending
 * task.
 */
package com.meizu.open.pay.hybrid.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.open.pay.hybrid.ConfigFileBean;
import com.meizu.open.pay.hybrid.PayHybridPreferenceHelper;
import com.meizu.open.pay.sdk.charge.ChargeLoger;
import com.meizu.open.pay.sdk.helper.Md5Helper;
import com.meizu.open.pay.sdk.loader.FileCheckDownLoader;
import com.meizu.open.pay.sdk.util.FileUtil;
import com.meizu.open.pay.sdk.util.ReadFileUtil;
import com.meizu.pay_hybrid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class HybridDownloadService {
    /**
     * Subfolder of the app cache dir that both receives the zip and holds its extracted files; it
     * starts and ends with a slash so file names can be appended directly.
     */
    public static final String PAY_NATIVE_CACHE_DOWNLOAD_PATH = "/payNativeCache/";

    private Context context;
    private String payCachePath;
    private String cacheDirPath;
    /**
     * Set by checkAndDownload and cleared by finish; onFinish is called on the worker thread, not
     * the main thread.
     */
    private DownloadResult resultCallback;

    private Handler mainHandler;
    private Handler downloadHandler;
    private HandlerThread downloadThread;

    /**
     * Checked only inside the config download callback, so a package download that has already
     * started is not stopped by it.
     */
    private boolean cancelled;


    public interface DownloadResult {
        void onFinish();
    }

    public HybridDownloadService(Context context) {
        // Only the application context is kept, so the service does not hold on to an Activity.
        this.context = context.getApplicationContext();
        payCachePath = this.context.getCacheDir().getPath() + PAY_NATIVE_CACHE_DOWNLOAD_PATH;
        cacheDirPath = this.context.getCacheDir().getPath() + "/";

        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not running; posted tasks then run here one at a time in order.
        downloadThread = new HandlerThread("DownloadOpenPayZip");
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        cancelled = false;
    }

    public void checkAndDownload(DownloadResult resultCallback) {
        this.resultCallback = resultCallback;
        postTask(new Runnable() {
            @Override
            public void run() {
                checkConfigUpdate();
                // Called on the worker thread as soon as checkConfigUpdate returns.
                HybridDownloadService.this.resultCallback.onFinish();
            }
        });
    }

    private void checkConfigUpdate() {
        final List<ConfigFileBean> assetConfigs;
        try {
            assetConfigs = ConfigFileBean.buildToObject(ReadFileUtil.readStreamToString(
                    context.getAssets().open("hybrid/pay/config.json")));
            // The stored value, null on the first run, goes to the downloader with the save path;
            // the callback then handles either a 200 with a fresh file or a 304 meaning not
            // modified.
            String diskLastmodify = getConfigModify();
            final String savedPath = cacheDirPath + "config.json";
            new FileCheckDownLoader().execDownload(context.getString(R.string.static_file_down_load_pay), diskLastmodify, savedPath, new FileCheckDownLoader.DownLoaderResponseWatcher() {
                @Override
                public void onFileDownloaded(File file, String lastModify, int code) {
                    if (!cancelled) {
                        if (code == 200) {
                            logTrace("config get success!");
                            if (file != null)
                                compareDownloadedConfig(file, assetConfigs);
                            // The new Last-Modified value is stored only after a 200, so later
                            // checks send it.
                            if (!TextUtils.isEmpty(lastModify))
                                PayHybridPreferenceHelper.writeConfigFileModify(context, lastModify);
                        } else if (code == 304) {
                            logTrace("no change modify");
                            // On 304 the copy saved by an earlier 200 is compared again, but only
                            // if it still exists, since a rejected config and a successful install
                            // both delete it.
                            if (FileUtil.exist(savedPath))
                                compareDownloadedConfig(new File(savedPath), assetConfigs);
                        } else {
                            logError("config get fail!!!");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure to read or parse the bundled asset config ends the check here, and nothing
            // is downloaded.
            e.printStackTrace();
        }
    }

    private void compareDownloadedConfig(File config, List<ConfigFileBean> assetConfigs) {
        try {
            List<ConfigFileBean> downloadConfigs = ConfigFileBean.buildToObject(ReadFileUtil.readFileToString(config));
            logTrace("compare! assets config : " + assetConfigs.get(0).getLastmodify() + " download config : " + downloadConfigs.get(0).getLastmodify());
            // Only the first entry of each list is compared. Example: same name, different MD5,
            // asset lastmodify 100, downloaded 150 and stored H5 value 120, so the package is
            // fetched; with a stored value of 160 the config is deleted instead.
            if (downloadConfigs.get(0).getName().equals(assetConfigs.get(0).getName())
                    && !downloadConfigs.get(0).getMd5().equals(assetConfigs.get(0).getMd5())
                    && downloadConfigs.get(0).getLastmodify() > assetConfigs.get(0).getLastmodify()
                    && downloadConfigs.get(0).getLastmodify() > PayHybridPreferenceHelper.readH5ResourceModify(context)) {
                // A time of 2 allows the first attempt plus up to two retries after an MD5
                // mismatch.
                downloadH5Package(assetConfigs, downloadConfigs, config, 2);
            } else {
                // Once the rejected config is deleted, a later 304 finds no file and skips the
                // comparison.
                config.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void downloadH5Package(final List<ConfigFileBean> assetConfigs, final List<ConfigFileBean> downloadConfigs, final File configFile, final int time) throws Exception {
        // The zip is saved inside the same folder it is extracted into.
        final String path = payCachePath + "flyme5_pay_h5.zip";
        // An empty last-modified value is passed here, unlike the config request, which sends the
        // stored one.
        new FileCheckDownLoader().execDownload(context.getString(R.string.flyme_h5_file_download_pay), "", path, new FileCheckDownLoader.DownLoaderResponseWatcher() {
            @Override
            public void onFileDownloaded(File file, String lastModify, int code) {
                if (code == 200) {
                    if (file != null) {
                        logTrace("download success!");
                        try {
                            String md5 = Md5Helper.md5sum(new FileInputStream(file)).toUpperCase();
                            // The computed sum is upper-cased before comparing, so it matches only
                            // if the config's MD5 is written in upper case.
                            if (md5.equals(downloadConfigs.get(0).getMd5())) {
                                FileUtil.unzipFile(file.getAbsolutePath(), payCachePath);
                                // Storing this lastmodify makes later configs with the same or an
                                // older value fail the check in compareDownloadedConfig.
                                PayHybridPreferenceHelper.writeH5ResourceModify(context, downloadConfigs.get(0).getLastmodify());
                                configFile.delete();
                                logTrace("unzip success!");
                            } else {
                                // Each retry lowers time by one; once it reaches 0, a mismatched
                                // zip is left as it is and nothing is installed.
                                if (time > 0)
                                    downloadH5Package(assetConfigs, downloadConfigs, configFile, time - 1);
                                logError("retry!!!");
                            }
                        } catch (IOException e) {
                            // An I/O error, for example during unzip, removes the whole cache
                            // folder so that no partial package remains.
                            FileUtil.deleteDirectory(payCachePath);
                            logError("error!!!");
                            e.printStackTrace();
                        } catch (Exception e) {
                            logError("error!!!");
                            e.printStackTrace();
                        }
                    }
                } else {
                    logError("download error!!!");
                }
            }
        });
    }


    private String getConfigModify() {
        // Returns the stored config last-modified value, or null when none has been saved yet.
        return PayHybridPreferenceHelper.readConfigFileModify(context) != null ? PayHybridPreferenceHelper.readConfigFileModify(context) : null;
    }

    public void cancel() {
        cancelled = true;
    }

    public void finish() {
        // Runs after any tasks already queued, so a running check completes before the thread
        // quits; postTask must not be used after this, as the handler is then null.
        postTask(new Runnable() {
            @Override
            public void run() {
                downloadThread.quit();
                downloadHandler = null;
                downloadThread = null;
                resultCallback = null;
                mainHandler = null;
                context = null;
            }
        });
    }

    private void postTask(Runnable runnable) {
        downloadHandler.post(runnable);
    }

    private void logTrace(String msg) {
        ChargeLoger.trace(HybridDownloadService.class.getSimpleName(), msg);
    }

    private void logError(String msg) {
        ChargeLoger.e(HybridDownloadService.class.getSimpleName(), msg);
    }

}
