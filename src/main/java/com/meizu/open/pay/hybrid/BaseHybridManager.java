/*
 * Prepares the local H5 page bundle before any page loads, and tells callers where to load pages
 * from. A subclass supplies the asset names, the target directories and the stored version stamp.
 * The constructor decides once whether a developer directory on disk replaces the bundle.
 * initHybridSource either reports on that directory directly or, from the Runnable handed to the
 * executor, compares the bundled config's lastmodify with the stored one and then unzips, keeps or
 * moves files into the release path. getBaseUrl points at the views folder of whichever directory
 * is in use.
 */
package com.meizu.open.pay.hybrid;

import android.content.Context;

import com.meizu.open.pay.sdk.charge.ChargeLoger;
import com.meizu.open.pay.sdk.thread.ExecBaseObjectEx;
import com.meizu.open.pay.sdk.util.FileUtil;
import com.meizu.open.pay.sdk.util.ReadFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * H5 资源管理者的基类
 */
public abstract class BaseHybridManager {
    protected Context mAppContext;

    private ExecBaseObjectEx asyncExecutor = new ExecBaseObjectEx();
    /**
     * Set only in the constructor. It is true only when the page-debug system property is on and
     * the subclass's native debug path exists, and it decides both the branch taken in
     * initHybridSource and the root used by getBaseUrl.
     */
    private boolean nativeDebugEnabled;

    protected BaseHybridManager(Context context) {
        // Storing the application context means the manager does not keep a caller's Activity
        // reachable.
        mAppContext = context.getApplicationContext();
        try {
            // getNativeDebugPath is called here from the superclass constructor, before subclass
            // instance fields are initialized, so an override must not depend on them. Any
            // exception leaves debug mode off.
            if (PageConstants.isPageDebug(mAppContext))
                nativeDebugEnabled = new File(getNativeDebugPath()).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    protected abstract String getNativeDebugPath();

    protected abstract String getReleaseDebugPath();

    protected abstract String getDefaultSourceFile();

    protected abstract String getDefaultConfigFile();

    protected abstract String getNativeCachePath();

    protected abstract long getLastModify(Context context);

    public interface HybridSourceObserver {
        void onInited(boolean success);
    }

    //初始化资源管理器，先检查记录资源的预置文件、释放的文件、解压的文件
    public synchronized void initHybridSource(final Context context, final HybridSourceObserver observer) {
        // In debug mode nothing is unpacked. The observer is called right away on the calling
        // thread, and success means only that the debug directory exists.
        if (supportNativeDebug()) {
            ChargeLoger.trace("BaseHybridManager", "use native debug...");
            observer.onInited(FileUtil.exist(getNativeDebugPath()));
        } else {
            asyncExecutor.asyncExec(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;

                    try {
                        // Reads the config bundled in assets. Only its first entry's lastmodify is
                        // used, as the version of the zipped bundle.
                        List<ConfigFileBean> cacheBeans = ConfigFileBean.buildToObject(ReadFileUtil.readStreamToString(context.getAssets().open(getDefaultConfigFile())));
                        // This is the stamp of the bundle last unpacked, kept in preferences. For
                        // example, config 200 against stored 150 means the assets are newer and
                        // get unpacked, while 150 against 150 keeps the files already on disk.
                        long currentModify = getLastModify(context);

                        //检查解压的文件夹
                        if (!FileUtil.exist(getNativeCachePath())) {
                            //检查是否有release版文件
                            if (FileUtil.exist(getReleaseDebugPath())) {
                                //判断是否需要升级
                                if (cacheBeans.get(0).getLastmodify() > currentModify) {
                                    // Unpacks the asset zip into the release directory, then
                                    // records the new stamp so the next start treats it as
                                    // current.
                                    success = FileUtil.unzipAssertFile(context.getAssets().open(getDefaultSourceFile()), getReleaseDebugPath());
                                    PayHybridPreferenceHelper.writeH5ResourceModify(context, cacheBeans.get(0).getLastmodify());
                                } else {
                                    ChargeLoger.trace("BaseHybridManager", "use native");
                                    success = true;
                                }
                            } else {
                                // No release directory exists yet, as on a first run, so the
                                // bundle is unpacked whatever the stored stamp is.
                                success = FileUtil.unzipAssertFile(context.getAssets().open(getDefaultSourceFile()), getReleaseDebugPath());
                                PayHybridPreferenceHelper.writeH5ResourceModify(context, cacheBeans.get(0).getLastmodify());
                                ChargeLoger.trace("BaseHybridManager", "unzip assets zip");
                            }
                        } else {
                            // A cache directory exists. If the assets are newer it is discarded;
                            // otherwise it is moved in as the release directory.
                            if (cacheBeans.get(0).getLastmodify() > currentModify) {
                                FileUtil.deleteDirectory(getNativeCachePath());
                                success = FileUtil.unzipAssertFile(context.getAssets().open(getDefaultSourceFile()), getReleaseDebugPath());
                                PayHybridPreferenceHelper.writeH5ResourceModify(context, cacheBeans.get(0).getLastmodify());
                            } else {
                                if (FileUtil.exist(getReleaseDebugPath())) {
                                    FileUtil.deleteDirectory(getReleaseDebugPath());
                                }
                                // The old release directory is removed first because File.renameTo
                                // generally fails when the target already exists. The boolean from
                                // renameTo becomes the result.
                                success = new File(getNativeCachePath()).renameTo(new File(getReleaseDebugPath()));
                                ChargeLoger.trace("BaseHybridManager", "use unzip cache");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including after an exception, so the observer hears
                        // back. success stays false if a caught IOException or JSONException ended
                        // the work early.
                        ChargeLoger.trace("BaseHybridManager", "current using res modify : " + getLastModify(context));
                        observer.onInited(success);
                    }
                }
            });
        }
    }

    /**
     * Synchronized like the other entry points, though the flag is only written in the
     * constructor.
     */
    public synchronized boolean supportNativeDebug() {
        return nativeDebugEnabled;
    }

    public synchronized String getBaseUrl() {
        String url;
        if (supportNativeDebug()) {
            url = "file://" + getNativeDebugPath() + "views/";
        } else {
            url = "file://" + getReleaseDebugPath() + "views/";
        }
        return url;
    }
}
