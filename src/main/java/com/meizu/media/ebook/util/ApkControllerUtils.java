/*
 * Manages a plugin APK: it checks through PackageManager whether a package is installed and at
 * which versionCode, compares that with the plugin file's version, copies the file into the app's
 * external files directory, installs or uninstalls it through the install helpers, and deletes
 * leftover files. Two static flags, installSuccess and installFailed, carry install state between
 * calls. clientInstall resets both and sets one, the install checks overwrite installSuccess, and
 * isCanInstall reads installFailed. installApk runs the steps in order: isCanInstall,
 * isNeedCopyAndInstall, creatDir, copyFile, clientInstall.
 */
package com.meizu.media.ebook.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.dxplugin.PluginConstants;
import com.meizu.media.ebook.dxplugin.PluginManager;
import com.meizu.media.ebook.dxplugin.PluginUtils;
import com.meizu.media.ebook.util.apkController.InstallHelper;
import com.meizu.media.ebook.util.apkController.UnInstallHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ApkControllerUtils {
    /**
     * Set true by a successful install and by checks that find the package present or up to date.
     * Cleared by a successful uninstall, at the start of clientInstall, and by checks that find
     * the package missing.
     */
    private static boolean installSuccess = false;
    /**
     * Set by a failed clientInstall and reset at the start of the next one; while true, the
     * condition logged by isCanInstall is false.
     */
    private static boolean installFailed = false;

    /**
     * 是否可以安装（安装已停用，条件只写入日志）
     * 
     * @return boolean
     */
    public static boolean isCanInstall() {
        // The condition is true when no install has failed and the host app carries a system flag.
        // It is only written to the log; false is returned either way, so the guarded branch in
        // installApk is not entered.
        boolean ret = installFailed ? false : isSystemApp(Abase.getContext(),
                Abase.getContext().getPackageName());
        Log.d("ApkControllerUtils", "ebook isCanInstall = " + ret);
        return false;
    }

    public static boolean isInstallSuccess() {
        return installSuccess;
    }

    /**
     * 卸载apk
     * 
     * @param packageName
     * @return void
     */
    public static void clientUninstall(final String packageName) {
        Log.d("ApkControllerUtils", "ebook clientUninstall packageName = "
                + packageName);

        final UnInstallHelper.UnInstallStatus status = UnInstallHelper
                .doUninstall(Abase.getContext(), packageName);
        // Comparing from the constant side means a null status takes the failure branch instead of
        // throwing.
        if (UnInstallHelper.UnInstallStatus.SUCCESS.equals(status)) {
            Log.d("ApkControllerUtils", "ebook clientUninstall SUCCESS");
            // After a successful uninstall the flag is cleared, so later readers treat the plugin
            // as absent.
            installSuccess = false;
        } else {
            Log.d("ApkControllerUtils", "ebook clientUninstall FAIL");
        }
    }

    /**
     * 安装apk
     * 
     * @param path
     * @return void
     */
    public static void clientInstall(final String path) {
        Log.d("ApkControllerUtils", "ebook clientInstall apkPath = " + path);
        // Both flags are reset before the attempt so that an earlier result does not survive;
        // exactly one of them is set again below.
        installSuccess = false;
        installFailed = false;

        final InstallHelper.InstallStatus status = InstallHelper.doInstall(
                Abase.getContext(), path);
        // Fetched before the branch because both outcomes use the manager; it may be null, and
        // each use checks for that.
        PluginManager pluginManager = getPluginManager();
        if (InstallHelper.InstallStatus.SUCCESS.equals(status)) {
            installSuccess = true;
            // Listeners are notified only when the manager reports the APK as already initialised.
            // Each listener is null-checked on its own, so a missing one does not stop the other.
            if (pluginManager != null && pluginManager.isApkAlreadyInit()) {
                if (pluginManager.mOnInitListening != null) {
                    pluginManager.mOnInitListening.InitListening();
                } else {
                    Log.d("ApkControllerUtils",
                            "ebook clientInstall mOnInitListening null");
                }

                if (pluginManager.mOnInitDownListening != null) {
                    pluginManager.mOnInitDownListening.InitDownListening();
                } else {
                    Log.d("ApkControllerUtils",
                            "ebook clientInstall mOnInitDownListening null");
                }
            }
            // The copied APK at path is removed after a successful install; if it is already gone,
            // this step is skipped.
            final File file = new File(path);
            if (null != file && file.exists()) {
                file.delete();
            }
            Log.d("ApkControllerUtils", "ebook clientInstall SUCCESS");
        } else {
            installFailed = true;
            if (pluginManager != null) {
                // Plugin parameters are cleared before initPlugins runs, so the plugins are set up
                // again from a clean state after the failed install.
                pluginManager.clearPluginParameter();
                pluginManager.initPlugins();
            }
            Log.d("ApkControllerUtils", "ebook clientInstall fail");
        }
    }

    /**
     * 是否是系统apk
     * 
     * @param context
     * @param packageName
     * @return boolean
     */
    private static boolean isSystemApp(final Context context,
            final String packageName) {
        // An unknown package raises NameNotFoundException, which is swallowed, so the result stays
        // false.
        boolean isSystemApp = false;
        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    0);
            if (appInfo != null) {
                // Either bit counts: a preinstalled app has FLAG_SYSTEM, and a preinstalled app
                // that was updated has FLAG_UPDATED_SYSTEM_APP.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    isSystemApp = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isSystemApp;
    }

    private static PluginManager getPluginManager() {
        // Returns whatever getInstance yields, null included; callers must check for null.
        return PluginManager.getInstance(Abase.getContext()) != null ? PluginManager
                .getInstance(Abase.getContext()) : null;
    }

    /**
     * 判断apk是否已经安装
     *
     * @param packageName
     * @return boolean
     */
    public static boolean checkIsHaveInstallApk(final Context context,
            final String packageName) {
        boolean isAreadyInstall = false;
        PackageManager packageManager = context.getPackageManager();
        // Unlike checkCurrentIsHaveInstallApk, this passes GET_UNINSTALLED_PACKAGES instead of 0.
        // The name match ignores case, and the result also overwrites installSuccess.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                isAreadyInstall = true;
                break;
            }
        }
        installSuccess = isAreadyInstall;
        Log.d("ApkControllerUtils",
                "ebook checkIsHaveInstallApk isAreadyInstall = "
                        + isAreadyInstall);
        return isAreadyInstall;
    }

    /**
     * 判断当前用户下apk是否已经安装
     */
    public static boolean checkCurrentIsHaveInstallApk(final Context context,
                                                       final String packageName) {
        boolean isAreadyInstall = false;
        PackageManager packageManager = context.getPackageManager();
        // With flags 0, a match returns at once, so installSuccess and the log are reached only
        // when nothing matched, which writes false.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                isAreadyInstall = true;
                return isAreadyInstall;
            }
        }
        installSuccess = isAreadyInstall;
        Log.d("ApkControllerUtils",
                "ebook checkIsHaveInstallApk isAreadyInstall = "
                        + isAreadyInstall);
        return isAreadyInstall;
    }

    /**
     * 获取安装的apk的版本号
     *
     * @param packageName
     * @return int
     */
    public static int getInstallApkVersion(final Context context,
            final String packageName) {
        int installApkVersion = 0;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // There is no break, so if several entries match ignoring case, the last one's versionCode
        // wins; with no match the result is 0.
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                installApkVersion = packages.get(i).versionCode;
            }
        }
        Log.d("ApkControllerUtils",
                "ebook getInstallApkVersion version = " + installApkVersion);
        return installApkVersion;
    }

    /**
     * 判断插件是否存在
     *
     * @param pluginType
     * @return boolean
     */
    public boolean isExistPluginApk(final String pluginType) {
        // Scans every file in the external files directory, which creatDir makes first, and parses
        // each file as an APK. The result is true if any parsed package name contains pluginType
        // as a substring.
        boolean isExistPlugin = false;
        String externalStorePath = getExternalMemoryPath(Abase.getContext());
        final File dirPath = creatDir(externalStorePath);

        final File[] fileList = dirPath.listFiles();
        if (null != fileList && fileList.length > 0) {
            for (final File file : fileList) {
                final PackageInfo info = PluginUtils.getPackageInfo(
                        Abase.getContext(), file.getAbsolutePath());
                if (null != info && info.packageName.contains(pluginType)) {
                    isExistPlugin = true;
                }
            }
        }
        Log.d("ApkControllerUtils", "ebook isExistPluginApk = "
                + isExistPlugin);
        return isExistPlugin;
    }

    /**
     * 如果存在同名文件就删除，目录不存在时创建
     */
    public static File creatDir(final String ExterPath) {
        // A plain file occupying the path is deleted so that mkdirs can create the directory
        // there. The mkdirs result is ignored, so the returned File may not exist.
        File mFile = new File(ExterPath);
        if (mFile.exists() && !mFile.isDirectory()) {
            mFile.delete();
        }
        if (!mFile.exists()) mFile.mkdirs();
        return mFile;
    }

    public static String getExternalMemoryPath(Context context) {
        String result = "";

        // Prefers getExternalFilesDir(null). When that is null and storage is mounted and
        // writable, it builds the same layout by hand: a root of /storage/emulated/0 and a package
        // com.x give /storage/emulated/0/Android/data/com.x/files. Otherwise it returns "".
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            result = file.getAbsolutePath();
        } else {
            File externalFile = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                try {
                    externalFile = Environment.getExternalStorageDirectory();
                } catch (Exception e) {
                    return "";
                }
                if (externalFile == null) return "";
                if (externalFile.exists() && externalFile.canWrite()) {
                    result = externalFile.getAbsolutePath() + "/Android/data/"
                            + context.getPackageName() + "/files";
                }
            }
        }
        return result;
    }

    /**
     * Whether create a new Folder for advance
     *
     * @param path
     */
    public static boolean createDirFromExternalStorage(String path) {
        // Returns true when the directory already exists or mkdirs creates it, and false when
        // external storage is not mounted. path is joined to the storage root with a slash.
        boolean isSucess = false;

        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File sdRoot = Environment.getExternalStorageDirectory();
            File dir = new File(sdRoot + "/" + path);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    isSucess = true;
                }
            } else {
                isSucess = true;
            }
        }
        return isSucess;
    }

    /**
     * isSub 是否删除子目录
     *
     * @param path
     */
    public static void deleteFileButApk(String path, boolean isSub) {
        // A single path is deleted unless it ends in .apk. For a directory, only its direct
        // children are handled: non-.apk files are deleted, and subdirectories are removed whole
        // through deleteFile only when isSub is set and the path does not end in pluginApk. The
        // directory itself is kept.
        File file = new File(path);
        if (file.exists()){
            if (file.isFile()) {
                if (!file.getAbsolutePath().endsWith(".apk")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] currentFiles = file.listFiles();
                if (currentFiles != null && currentFiles.length != 0) {
                    for (File currentFile : currentFiles) {
                        if (currentFile.isFile()) {
                            if (!currentFile.getAbsolutePath().endsWith(".apk")) {
                                currentFile.delete();
                            }
                        } else if (currentFile.isDirectory()) {
                            if (isSub) {
                                if (!currentFile.getAbsolutePath().endsWith("pluginApk")) {
                                    // deleteFile removes everything beneath this subdirectory,
                                    // .apk files included.
                                    deleteFile(currentFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void deleteFile(String path) {
        // A null path is ignored. A directory is emptied depth-first, then removed.
        if(path != null) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] currentFiles = file.listFiles();
                    if(currentFiles == null || currentFiles.length == 0){
                        file.delete();
                    }else {
                        for (File currentFile : currentFiles) {
                            if (currentFile.isFile()) {
                                currentFile.delete();
                            } else if (currentFile.isDirectory()) {
                                    deleteFile(currentFile.getAbsolutePath());
                            }
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath
     *            String 原文件路径 如：c:/fqf.txt
     * @param newPath
     *            String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(final String oldPath, final String newPath) {
        Log.d("ApkControllerUtils", "ebook copyFile oldPath = " + oldPath
                + "  newPath = " + newPath);
        // A missing source does nothing and throws nothing. Any I/O error is logged and swallowed,
        // so the caller cannot tell a failed or partial copy from success. An existing newPath is
        // overwritten.
        try {
            final File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                final InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                try {
                    final FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024 * 4];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        // The nested finally blocks close the output before the input and close
                        // each even when the copy loop throws.
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (final Exception e) {
            Log.d("ApkControllerUtils", "ebook copyFile e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * 未安装或已安装版本与插件文件版本不同时需要复制并安装
     *
     * @param path
     * @param packageName
     * @return boolean
     */
    public static boolean isNeedCopyAndInstall(final String path,
                                               final String packageName) {
        boolean isNeedCopyAndInstall = false;
        // If the package is not installed, the answer is true. If it is installed, the answer is
        // true when its versionCode differs from the plugin file's: installed 5 and file 6 gives
        // true, while 6 and 6 gives false. installSuccess is then set to the opposite of the
        // answer.
        if (checkCurrentIsHaveInstallApk(Abase.getContext(), packageName)) {
            PackageManager packageManager = Abase.getContext().getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                    if (packages.get(i).versionCode != PluginUtils
                            .getPluginVersionCode(Abase.getContext(), path)) {
                        isNeedCopyAndInstall = true;
                    }
                }
            }
        } else {
            isNeedCopyAndInstall = true;
        }
        installSuccess = !isNeedCopyAndInstall;
        Log.d("ApkControllerUtils", "ebook isNeedCopyAndInstall = "
                + isNeedCopyAndInstall);
        return isNeedCopyAndInstall;
    }

    /**
     * 插件文件存在且版本低于客户端支持的最低插件版本时返回true
     *
     * @param path
     * @return
     */
    public static final boolean isPluginVersionUnsupported(final String path) {
        boolean isOldPlugin = false;
        int installApkVersion = 0;
        // A missing file gives false. Otherwise the file's version is compared with the minimum:
        // file version 3 against minimum 5 gives true.
        int minSupportVersionCode = EBookUtils.getBaiduTTSVersionCode();
        File oldfile = new File(path);
        if (oldfile.exists()) { // 文件存在时
            installApkVersion = PluginUtils.getPluginVersionCode(
                    Abase.getContext(), path);
            isOldPlugin = installApkVersion < minSupportVersionCode;
        }

        if (isOldPlugin) {
            Log.d("ApkControllerUtils", "isPluginVersionSupported " + path
                    + " 版本过低，客户端支持最低插件版本为" + minSupportVersionCode);
        }

        return isOldPlugin;
    }

    /**
     * 卸载apk
     *
     * @param packageName
     * @return void
     */
    public static void uninstallApk(final String installPath,
            final String packageName) {
        Log.d("ApkControllerUtils", "ebook uninstallApk packageName = "
                + packageName);

        // An installed package whose version is above the minimum has its plugin file deleted and
        // is uninstalled. An installed package at or below the minimum is left alone.
        if (checkIsHaveInstallApk(Abase.getContext(), packageName)) {
            final int version = getInstallApkVersion(Abase.getContext(),
                    packageName);
            if (version > EBookUtils.getBaiduTTSVersionCode()) {
                deleteFile(installPath + "/" + PluginConstants.FILENAME
                        + ".apk");
                clientUninstall(packageName);
            }
        } else {
            // This path is the same one deleted below, so an uninstalled plugin file is removed
            // only when its own version is below the minimum.
            String pluginApkPath = getPluginApkPath(installPath);
            if (isPluginVersionUnsupported(pluginApkPath)) {
                deleteFile(installPath + "/" + PluginConstants.FILENAME
                        + ".apk");
                Log.d("ApkControllerUtils", "已安装插件版本过低，删除已安装插件版本");
            }
        }
    }

    /**
     * 可以安装且需要时，将插件复制到外部存储目录后安装
     *
     * @return void
     */
    public static void installApk(final String apkPath) {
        Log.d("ApkControllerUtils", "ebook installApk() isCanInstall = "
                + isCanInstall());
        // The source is the plugin file inside apkPath, and the copy target is in the external
        // files directory. That directory is created first so the output stream can be opened.
        if (isCanInstall() && isNeedCopyAndInstall(getPluginApkPath(apkPath), PluginConstants.EXTRA_PACKAGE)) {
            final String externalPath = getExternalMemoryPath(Abase
                    .getContext());
            ApkControllerUtils.creatDir(externalPath);
            ApkControllerUtils.copyFile(getPluginApkPath(apkPath),
                    getInstallApkPath());
            ApkControllerUtils.clientInstall(getInstallApkPath());
        }
    }

    public static String getPluginApkPath(final String pluginDir) {
        return pluginDir + "/" + PluginConstants.FILENAME + ".apk";
    }

    public static String getInstallApkPath() {
        // Built from getExternalMemoryPath, so it matches the directory that creatDir prepared in
        // installApk.
        final String externalPath = getExternalMemoryPath(Abase.getContext());
        String copySavePath = new File(externalPath, PluginConstants.FILENAME
                + ".apk").getAbsolutePath().toString();
        return copySavePath;
    }
}
