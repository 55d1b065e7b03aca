/*
 * Finds, checks and loads one plugin APK kept in the app-private plugin/pluginApk directory, then
 * builds a class loader and a Resources object for it. initPlugins and initPluginsSync run
 * initPluginsInDir, which may restore the bundled APK through copyApk and then hands each file in
 * the directory to loadApk. loadApk copies native libraries when package install is unavailable,
 * and registerPlugin then stores a PluginBean under its package name. Completion goes to
 * PluginListener through the handler and, once the install checks pass, to the two init callbacks.
 * isStartInit blocks overlapping runs, and needCopySo carries copyApk's outcome into the next
 * loadApk pass.
 */
package com.meizu.media.ebook.dxplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.dxplugin.untils.SoLibManager;
import com.meizu.media.ebook.ebooklibrary.Constants;
import com.meizu.media.ebook.util.ApkControllerUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.ReflectHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginManager {
    /**
     * Created lazily and volatile, so the double-checked locking in getInstance publishes a fully
     * built object.
     */
    private static volatile PluginManager instance;
    /**
     * Static, so it holds the loader from the most recent registerPlugin call and every caller of
     * getClassLoader shares it.
     */
    private static DexClassLoader classLoader = null;
    private Context appContext;

    /**
     * Set by copyApk when a new or changed APK is moved into place, so the next loadApk pass
     * copies the native libraries again.
     */
    private boolean needCopySo = false;
    /**
     * Message code the handler uses for the load-finished notification.
     */
    private final int state = 1;
    private String nativeLibDir = null;
    private String pluginDir = null;
    private String pluginApkDir = null;
    private List<PluginBean> pluginBeanList = new ArrayList<PluginBean>();
    private HashMap<String, PluginBean> pluginBeanMap = new HashMap<String, PluginBean>();
    /**
     * True while initPluginsInDir runs; the early returns inside copyApk also clear it.
     */
    private boolean isStartInit = false;
    private PluginListener pluginListener;

    /**
     * 插件加载完毕通知
     */
    public interface PluginListener {
        public void loadPluginFinish();
    }

    public void setmPluginListener(PluginListener mPluginListener) {
        this.pluginListener = mPluginListener;
    }

    private PluginManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();
        nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
        pluginDir = context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath();
        // APKs go in a subdirectory, because the plugin directory also holds the extracted
        // native-library directory named by PluginConstants.FILENAME.
        pluginApkDir = pluginDir + "/pluginApk";
        Log.d("PluginManager", "ebook PluginManager mNativeLibDir = " + nativeLibDir);
    }

    public static final String getNativeApkDir(Context context) {
        return context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath() + "/pluginApk";
    }

    public static final int getNativeApkVersion() {
        // Reads the versionCode of the APK that ApkControllerUtils picks in the plugin APK
        // directory; the result is 0 when that archive cannot be parsed.
        String nativeApkPath = ApkControllerUtils.getPluginApkPath(
                Abase.getContext().getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath() + "/pluginApk");
        return PluginUtils.getPluginVersionCode(Abase.getContext(), nativeApkPath);
    }

    public static PluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    // Only the context from the first call is used; contexts passed to later calls
                    // are ignored.
                    instance = new PluginManager(context);
                }
            }
        }
        return instance;
    }

    public PluginBean getPluginBean(String packageName) {
        return pluginBeanMap.get(packageName);
    }

    public DexClassLoader getClassLoader() {
        // Null until registerPlugin has run at least once.
        return classLoader;
    }

    public void initPlugins() {
        // Runs on a new thread with isForceInit false, so a plugin set that is already loaded is
        // left as it is.
        new Thread() {
            public void run() {
                initPluginsSync(false);
            }
        }.start();
    }

    public void initPluginsSync(boolean isForceInit) {
        initPluginsInDir(isForceInit);
        // The finished message is posted even when initPluginsInDir returned early. Removing any
        // pending message first merges calls made within 50 ms into one loadPluginFinish.
        handler.removeMessages(state);
        handler.sendEmptyMessageDelayed(state, 50);
    }

    private void initPluginsInDir(boolean isForceInit) {
        Log.d("PluginManager", "initPluginsInDir() mIsStartInit = " + isStartInit + " Thread: "
                + Thread.currentThread().getName());
        // Returns when another run is in progress and nothing is loaded yet, or when the plugin is
        // loaded and no force was asked for. Example: loaded with isForceInit true gives (false)
        // || (true && false), so the run goes on and reloads.
        if (!isAlreadyInit() && isStartInit || (isAlreadyInit() && !isForceInit)) {
            return;
        }
        isStartInit = true;

        // The restore and reinstall steps run only while EBookApplication.mIsDownFromServer is
        // false.
        if (!EBookApplication.mIsDownFromServer) {
            // The installed package is removed first; the branches below either reinstall from the
            // APK directory or restore the bundled copy.
            ApkControllerUtils.uninstallApk(pluginApkDir, PluginConstants.EXTRA_PACKAGE);
            if (isExistPluginApk(appContext, PluginConstants.EXTRA_PACKAGE)) {
                int pluginVersionCode = PluginUtils.getPluginVersionCode(Abase.getContext(),
                        ApkControllerUtils.getPluginApkPath(pluginApkDir));
                // A stored APK whose versionCode differs from the one EBookUtils reports is
                // replaced by the bundled file.
                if (pluginVersionCode != EBookUtils.getBaiduTTSVersionCode()) {
                    restorePluginApk();
                } else {
                    // When package install is unavailable, a missing or empty native-library
                    // directory also forces a restore, so that loadApk copies the libraries again.
                    if (!ApkControllerUtils.isCanInstall() && !isExistSoPathDirectory()) {
                        restorePluginApk();
                    } else {
                        ApkControllerUtils.installApk(pluginApkDir);
                    }
                }
            } else {
                // 如果apk不存在了，则重新需要把plugin内置的apk安装进去
                restorePluginApk();
                // A missing APK also clears the downloaded plugin files and resources that
                // Constants manages.
                Constants.deleteDownloadedPluginAndResource(Abase.getContext());
            }
        }

        // Loading is skipped once a PluginBean for PluginConstants.EXTRA_PACKAGE is registered.
        if (!isApkAlreadyInit()) {
            // The map and list are emptied first, so a reload leaves no stale entries.
            clearPluginParameter();
            File[] pluginApkFileList = prepareApkDir().listFiles();
            // An empty directory ends the run with no callbacks; clearing isStartInit lets a later
            // call try again.
            if (null == pluginApkFileList || pluginApkFileList.length == 0) {
                isStartInit = false;
                return;
            }

            for (File pluginPath : pluginApkFileList) {
                // Every file in the directory is loaded, and the same needCopySo value applies to
                // each one.
                loadApk(pluginPath.getAbsolutePath(), needCopySo);
            }

            PluginInitializer.getInstance(Abase.getContext())
                    .doInit(PluginConstants.EXTRA_PACKAGE);

            Log.d("PluginManager", "ebook initPluginsInDir isInstallSuccess = "
                    + ApkControllerUtils.isInstallSuccess());
            // The init callbacks fire when package install is unavailable, or when it is available
            // and ApkControllerUtils reports success. They run on the initialising thread.
            if (!ApkControllerUtils.isCanInstall() || ApkControllerUtils.isInstallSuccess()) {
                if (mOnInitListening != null) {
                    mOnInitListening.InitListening();
                }
                if (mOnInitDownListening != null) {
                    mOnInitDownListening.InitDownListening();
                }
            }
        }
        isStartInit = false;
    }

    public void deleteNativeApkFile() {
        // Deletes only the FILENAME.apk that copyApk produces; other files stay.
        ApkControllerUtils.deleteFile(pluginApkDir + "/" + PluginConstants.FILENAME + ".apk");
    }

    public boolean isAlreadyInit() {
        // Loaded means a PluginBean exists for EXTRA_PACKAGE. When install is available, the
        // package must also be installed and the install reported as successful.
        boolean isAlreadyInit = true;
        isAlreadyInit = isAlreadyInit && isApkAlreadyInit();

        if (isAlreadyInit && ApkControllerUtils.isCanInstall()) {
            isAlreadyInit = isAlreadyInit
                    && (ApkControllerUtils.checkIsHaveInstallApk(Abase.getContext(),
                            PluginConstants.EXTRA_PACKAGE))
                    && (ApkControllerUtils.isInstallSuccess());
        }

        if (!isAlreadyInit) {
            Log.d("PluginManager", "ebook isAlreadyInit = " + isAlreadyInit);
        }
        return isAlreadyInit;
    }

    public boolean isApkAlreadyInit() {
        boolean isAlreadyInit = true;
        if (null == pluginBeanMap) {
        }
        isAlreadyInit = isAlreadyInit && (null != pluginBeanMap)
                && (pluginBeanMap.containsKey(PluginConstants.EXTRA_PACKAGE));
        if (!isAlreadyInit) {
            Log.d("PluginManager", "ebook isApkAlreadyInit = " + isAlreadyInit);
        }
        return isAlreadyInit;
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it posts to the
     * looper of the thread that first calls getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg) {
                return;
            }

            switch (msg.what) {
                case state:
                    if (pluginListener != null) {
                        pluginListener.loadPluginFinish();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private void restorePluginApk() {
        // Copies the bundled APK in non-forced mode; nothing happens if the bundled file is
        // absent.
        File pluginApkFile = Constants.getPluginApkFile(appContext);
        if (pluginApkFile.exists()) {
            try {
                // copyApk's finally block closes this stream.
                InputStream in = new FileInputStream(pluginApkFile);
                copyApk(in, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the stream to a temporary test.apk and checks that it is the expected plugin package
     * at a supported version. It then moves the file to FILENAME.apk and installs from the
     * directory. The caller's stream is always closed. Without isForce, an existing APK with the
     * same versionCode is kept and the temporary copy is discarded.
     */
    public void copyApk(InputStream in, boolean isForce) {
        FileOutputStream out = null;
        try {
            ApkControllerUtils.creatDir(pluginApkDir); // the first install finds no plugin folder yet
            File pluginApkFile = new File(pluginApkDir, "test.apk");
            // Copies only when the existing test.apk length differs from in.available(). For a
            // FileInputStream that is the remaining file size, so a leftover file of equal size is
            // used as it is.
            if (pluginApkFile.length() != in.available()) {
                out = new FileOutputStream(pluginApkFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }

            PackageInfo pluginPackageInfo = PluginUtils.getPackageInfo(appContext,
                    pluginApkFile.getAbsolutePath());
            // A file that cannot be parsed, or that carries a different package name, is deleted
            // and the copy ends with isStartInit cleared.
            if (pluginPackageInfo == null || !TextUtils.equals(pluginPackageInfo.packageName,
                    "com.meizu.media.ebook.baidutts")) {
                isStartInit = false;
                // 说明文件不存在，或者不是插件
                if (pluginApkFile.exists()) {
                    pluginApkFile.delete();
                }
                return;
            }
            // 如果版本过低不支持当前EBook则需要删除
            if (ApkControllerUtils.isPluginVersionUnsupported(pluginApkFile.getAbsolutePath())) {
                isStartInit = false;
                if (pluginApkFile.exists()) {
                    pluginApkFile.delete();
                }
                return;
            }

            File nativeTestApkFile = new File(pluginApkDir, PluginConstants.FILENAME + ".apk");
            PackageInfo nativeTestPackageInfo = null;
            nativeTestPackageInfo = PluginUtils.getPackageInfo(appContext,
                    nativeTestApkFile.getAbsolutePath());
            // An existing FILENAME.apk is compared by versionCode. A different version, or force
            // mode, replaces it and sets needCopySo.
            if (null != nativeTestApkFile && nativeTestApkFile.exists()) {
                if (!isForce) {
                    if (null != nativeTestPackageInfo
                            && nativeTestPackageInfo.versionCode == pluginPackageInfo.versionCode) {
                        // 版本相同则保留已有文件直接安装
                        if (pluginApkFile.exists()) {
                            pluginApkFile.delete();
                        }

                        // Same version: the existing file is reinstalled and native libraries are
                        // not copied again.
                        ApkControllerUtils.installApk(pluginApkDir);
                        needCopySo = false;
                        return;
                    }
                } else {
                    // 强制模式下先删除已有插件apk
                    ApkControllerUtils.deleteFile(nativeTestApkFile.getAbsolutePath());
                }

                needCopySo = true;
                // 版本不同则删除旧的进行重命名
                nativeTestApkFile.delete();
                pluginApkFile.renameTo(nativeTestApkFile);
            } else {
                // 不存在，说明是第一次拷贝
                needCopySo = true;
                // First copy: the temporary file becomes FILENAME.apk, and the native libraries
                // still have to be copied.
                pluginApkFile.renameTo(nativeTestApkFile);
            }

            ApkControllerUtils.installApk(pluginApkDir);
        } catch (IOException e) {
            LogUtils.e(String.valueOf(e));
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.e(String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    private void loadApk(String pluginPath, boolean needCopySo) {
        Log.d("PluginManager", "ebook loadApk() needCopySo = " + needCopySo + " Thread: "
                + Thread.currentThread().getName());
        // A path that cannot be parsed as an APK is only logged and never registered.
        PackageInfo pluginPackageInfo = PluginUtils.getPackageInfo(appContext, pluginPath);
        if (null != pluginPackageInfo) {
            if (!ApkControllerUtils.isCanInstall()) {
                // Native libraries go to pluginDir/FILENAME. The path is recorded in PluginUtils
                // so that copySoLib and getPluginNativeLibDir find it.
                PluginUtils.putSoPath(pluginPackageInfo.packageName,
                        pluginDir + "/" + PluginConstants.FILENAME);
                if (needCopySo || !isExistSoPathDirectory()) {
                    Log.d("PluginManager", "loadApk() copy so lib  Thread: "
                            + Thread.currentThread().getName());
                    // If copying the libraries fails, loading stops here and the plugin is not
                    // registered.
                    if (!copySoLib(pluginPath, pluginPackageInfo.packageName)) {
                        return;
                    }
                }
            }

            registerPlugin(pluginPackageInfo, pluginPath);
        } else {
            Log.d("PluginManager", "loadApk() packageInfo is null, pluginPath " + pluginPath
                    + " Thread: " + Thread.currentThread().getName());
        }
    }

    private void registerPlugin(PackageInfo packageInfo, String pluginPath) {
        DexClassLoader cl = createDexClassLoader(pluginPath);
        AssetManager am = createAssetManager(pluginPath);
        Resources resources = createResources(am);
        PluginBean apk = new PluginBean(pluginPath, cl, resources, packageInfo);
        // A second registration for the same package replaces the map entry but adds another list
        // entry.
        pluginBeanMap.put(packageInfo.packageName, apk);
        pluginBeanList.add(apk);
    }

    private DexClassLoader createDexClassLoader(String pluginPath) {
        String mOptDir = appContext.getDir("dex", 0).getAbsolutePath();
        // Optimised dex goes to the app-private dex directory and native lookups use
        // getPluginNativeLibDir. The host loader is the parent, so host classes resolve through it
        // first.
        classLoader = new DexClassLoader(pluginPath, mOptDir, PluginUtils.getPluginNativeLibDir(),
                appContext.getClassLoader());
        Log.d("PluginManager", "ebook createDexClassLoader mClassLoader = " + classLoader);
        return classLoader;
    }

    private AssetManager createAssetManager(String pluginPath) {
        AssetManager assetMag = null;
        try {
            // AssetManager has no public SDK constructor, so it is created reflectively and given
            // the APK path through addAssetPath; any failure returns null.
            assetMag = AssetManager.class.newInstance();
            ReflectHelper.invoke(assetMag, "addAssetPath", new Class<?>[] { String.class },
                    new Object[] { pluginPath });
        } catch (Exception e) {
            e.printStackTrace();
            assetMag = null;
        }

        return assetMag;
    }

    private Resources createResources(AssetManager assetManager) {
        Resources superRes = appContext.getResources();
        // Uses the host's display metrics and configuration, so plugin resources resolve with the
        // same density and locale.
        Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(),
                superRes.getConfiguration());
        return resources;
    }

    private boolean copySoLib(String pluginPath, String packageName) {
        return SoLibManager.getSoLoader().copyPluginSoLib(appContext, pluginPath,
                PluginUtils.getSoPath(packageName));
    }

    public boolean isExistPluginApk(Context context, String packageName) {
        boolean exist = false;
        File apkDir = prepareApkDir();
        File[] files = apkDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                PackageInfo info = PluginUtils.getPackageInfo(context, file.getAbsolutePath());
                // The check uses contains, so any package name that includes packageName matches.
                // prepareApkDir runs first, so its deletions happen here too.
                if (info != null && info.packageName.contains(packageName)) {
                    exist = true;
                }
            }
        }
        if (!exist) {
            // When no APK matches, the registered plugins are dropped, so isApkAlreadyInit then
            // reports false.
            clearPluginParameter();
        }
        Log.d("PluginManager", "ebook isExistPluginApk = " + exist);
        return exist;
    }

    public void clearPluginParameter() {
        if (pluginBeanMap != null) {
            pluginBeanMap.clear();
        }
        if (pluginBeanList != null) {
            pluginBeanList.clear();
        }
    }

    private File prepareApkDir() {
        File old = appContext.getDir("pluginApk", 0);
        // Removes the separate pluginApk directory at the top level of app storage, rebuilds the
        // paths if they are null, runs deleteFileButApk on the plugin directory, and returns the
        // APK directory, creating it if needed.
        ApkControllerUtils.deleteFile(old.getAbsolutePath());
        if (null == pluginDir || null == pluginApkDir) {
            pluginDir = appContext.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath();
            pluginApkDir = pluginDir + "/pluginApk";
        }

        ApkControllerUtils.deleteFileButApk(pluginDir, ApkControllerUtils.isCanInstall());
        return ApkControllerUtils.creatDir(pluginApkDir);
    }

    private boolean isExistSoPathDirectory() {
        boolean isExistSoPathDirectory = false;
        File soDirectory = new File(pluginDir + "/" + PluginConstants.FILENAME);
        // True only when pluginDir/FILENAME is a directory with at least one entry; an empty
        // directory counts as missing.
        if (null != soDirectory && soDirectory.exists() && soDirectory.isDirectory()) {
            File[] soDirectoryFiles = soDirectory.listFiles();
            if (null != soDirectoryFiles && soDirectoryFiles.length > 0) {
                isExistSoPathDirectory = true;
            }
        }

        Log.d("PluginManager", "ebook isExitSoPathDirectory() " + "isExitSoPathDirectory = "
                + isExistSoPathDirectory);
        return isExistSoPathDirectory;
    }

    public interface OnInitListening {
        void InitListening();
    }

    public interface OnInitDownListening {
        void InitDownListening();
    }

    public OnInitListening mOnInitListening = null;

    public void setOnInitListening(OnInitListening onInitListening) {
        this.mOnInitListening = onInitListening;
    }

    public OnInitDownListening mOnInitDownListening = null;

    public void setOnInitDownListening(OnInitDownListening onInitDownListening) {
        this.mOnInitDownListening = onInitDownListening;
    }

}
