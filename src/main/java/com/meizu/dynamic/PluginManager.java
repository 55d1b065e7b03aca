/*
 * Loads plugin APKs for a host app, keeps one loaded PluginInfo per package name in memory, and
 * updates or rolls back the copy on disk. install() reuses a cached plugin, or loads the APK at
 * the install path stored in the "MZ_AD_PLUGIN" preferences under the host version name, or copies
 * the bundled asset into place. It then queues an update task, plus a rollback task when loading
 * failed. All background work runs on one single-thread executor, so install, rollback and update
 * tasks run one after another in submission order. Files live under
 * filesDir/packageName/hostVersionName/: the active copy is install/plugin.apk, and downloaded
 * versions sit beside plugin.config, which records each downloaded version and whether it failed.
 */
package com.meizu.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {

    /**
     * Wrapped in a synchronized map because getClassLoader and newContext read it without holding
     * the class lock, while the executor thread adds entries from InstallRunnable.
     */
    private static Map<String, PluginInfo> pluginInfos = Collections.synchronizedMap(new HashMap<String, PluginInfo>());
    /**
     * Keeps the last InstallConfig given to install() for each package, so handleException can
     * build a rollback task from only a package name; an entry is added only when the package was
     * not yet loaded.
     */
    private static Map<String, InstallConfig> installConfigs = new HashMap<>();
    /**
     * Packages for which handleException has already queued a rollback; entries are only ever
     * added, so each package gets at most one such rollback while this class stays loaded.
     */
    private static Set<String> rollbackPackages = new HashSet<>();

    /**
     * Created lazily by getExecutor and shared by every background task.
     */
    private static Executor executor;

    /**
     * Returns true when the preferences hold no non-empty string under the package name; note that
     * installFromStream stores install paths under the host version name, not the package name.
     */
    public static synchronized boolean isFirstInstalled(Context context, String packageName) {

        SharedPreferences preferences = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
        return TextUtils.isEmpty(preferences.getString(packageName, ""));
    }

    /**
     * Core and maximum size are both 1 and the LinkedBlockingQueue is unbounded, so tasks never
     * run in parallel and are not rejected, and a rollback queued before an update finishes first.
     */
    private static Executor getExecutor() {

        if (executor == null) {

            executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    /**
     * Returns the loaded plugin, or null when loading failed or was handed to the executor.
     */
    public static synchronized PluginInfo install(Context context, InstallConfig installConfig) {

        PluginInfo pluginInfo = null;
        String packageName = installConfig.getPackageName();
        // Once a plugin is cached, later calls return it without scheduling update or rollback.
        PluginInfo pluginInfoInMemory = pluginInfos.get(packageName);
        if (pluginInfoInMemory != null) {

            Logger.d("plugin already installed");
            pluginInfo = pluginInfoInMemory;
        } else {

            installConfigs.put(packageName, installConfig);

            String hostVersionName = installConfig.getHostVersionName();
            SharedPreferences preferences = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
            // Stays empty until installFromStream has succeeded once for this host version name,
            // since it writes the path only after PluginInfo.newInstance returns.
            String installPath = preferences.getString(hostVersionName, "");
            Logger.d("install path: " + installPath);

            boolean isInstallAsyncFirstTime = installConfig.isInstallAsyncFirstTime();
            if (TextUtils.isEmpty(installPath)) {

                // With asynchronous first install the method returns null; InstallRunnable later
                // caches the plugin, queues a rollback on failure and queues the update itself.
                if (isInstallAsyncFirstTime) {

                    Runnable installRunnable = new InstallRunnable(context, installConfig);
                    getExecutor().execute(installRunnable);
                } else {

                    pluginInfo = installFromAssets(context, packageName, hostVersionName,
                            installConfig.getAssetsName(), installConfig.hasLib());
                }
            } else {

                // installPath ends with a slash, for example filesDir/pkg/1.0/install/, giving
                // filesDir/pkg/1.0/install/plugin.apk.
                String pluginPath = installPath + "plugin.apk";
                boolean isVerify = verifyInstalledPlugin(installConfig, pluginPath);
                if (isVerify) {

                    pluginInfo = PluginInfo.newInstance(context, pluginPath, installPath);
                }
            }

            if (pluginInfo != null) {

                pluginInfos.put(packageName, pluginInfo);
                // The plugin is cached before its application onCreate runs, so lookups made from
                // that callback find it.
                pluginInfo.invokeApplicationOnCreate();
                Logger.d("install success: versionName is " + pluginInfo.getVersionName());
            } else if (!isInstallAsyncFirstTime) {

                Runnable rollbackRunnable = new RollbackRunnable(context, installConfig);
                getExecutor().execute(rollbackRunnable);
            }

            // Skips the update only for an asynchronous first install, where InstallRunnable
            // queues it after installing; otherwise the update runs after any rollback queued
            // above.
            if (!TextUtils.isEmpty(installPath) || !isInstallAsyncFirstTime) {

                Runnable updateRunnable = new UpdateRunnable(context, installConfig);
                getExecutor().execute(updateRunnable);
            }
        }

        return pluginInfo;
    }

    /**
     * Returns true unless checking on install is enabled, a checker is set, and that checker
     * rejects the file; a missing checker only logs a warning and passes.
     */
    private static boolean verifyInstalledPlugin(InstallConfig installConfig, String pluginPath) {

        if (installConfig.isCheckOnInstall()) {

            Checker checker = installConfig.getChecker();
            if (checker != null) {

                boolean isVerify = checker.check(new File(pluginPath));
                if (!isVerify) {

                    Logger.e("check plugin fail");
                    return false;
                }
            } else {

                Logger.w("checker is null when checkOnInstall is true");
            }
        }
        return true;
    }

    /**
     * Downloads a newer plugin through the configured Updater, stores it as versionName.apk,
     * verifies it, makes it the installed copy and records the result in plugin.config. Only the
     * disk copy is replaced; the PluginInfo already in pluginInfos is left as is. Without an
     * updater nothing happens.
     */
    private static void updatePlugin(Context context, InstallConfig installConfig) throws Exception {

        Updater updater = installConfig.getUpdater();
        if (updater != null) {

            String packageName = installConfig.getPackageName();
            String versionName = installConfig.getVersionName();
            int versionCode = installConfig.getVersionCode();

            String hostVersionName = installConfig.getHostVersionName();
            File filesDir = context.getFilesDir();
            String path = filesDir.getAbsolutePath() + "/" +
                    packageName + "/" + hostVersionName + "/";
            String configPath = path + "plugin.config";

            File configFile = new File(configPath);
            // The version reported to the updater starts as the config's own version and is
            // replaced by the newest version in plugin.config, failed ones included.
            List<ConfigEntity> configs = ConfigHelper.readConfigs(configFile);
            if (!configs.isEmpty()) {

                // Ascending by versionCode, so the last element is the highest: codes 3, 5, 4 sort
                // to 3, 4, 5 and version 5 is reported.
                Collections.sort(configs, new Comparator<ConfigEntity>() {

                    @Override
                    public int compare(ConfigEntity lhs, ConfigEntity rhs) {

                        return lhs.getVersionCode() - rhs.getVersionCode();
                    }
                });
                ConfigEntity config = configs.get(configs.size() - 1);
                versionCode = config.getVersionCode();
                versionName = config.getVersionName();
            }

            // A null result means there is nothing to update.
            File downloadFile = updater.update(packageName, versionName, versionCode);

            if (downloadFile != null) {

                PackageInfo packageInfo = context.getPackageManager().
                        getPackageArchiveInfo(downloadFile.getAbsolutePath(), 0);
                // A file that cannot be parsed as an APK is deleted and nothing is recorded.
                if (packageInfo == null) {

                    FileUtils.delete(downloadFile);
                    return;
                }
                // Name and code come from the downloaded APK itself rather than from the request,
                // so the stored file name matches its content.
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;

                String pluginPath = filesDir.getAbsolutePath() + "/" +
                        packageName + "/" + hostVersionName + "/" + versionName + ".apk";
                File pluginFile = new File(pluginPath);
                // A version already stored is neither reinstalled nor recorded again; the new
                // download is dropped.
                if (pluginFile.exists()) {

                    FileUtils.delete(downloadFile);
                } else {

                    FileUtils.cut(downloadFile, pluginFile);

                    // A rejected file is recorded with the exception flag, so rollbackPlugin never
                    // picks it.
                    boolean isVerify = verifyUpdatedPlugin(installConfig, pluginFile);
                    if (!isVerify) {

                        ConfigEntity config = new ConfigEntity();
                        config.setVersionName(versionName);
                        config.setVersionCode(versionCode);
                        config.setException(true);
                        configs.add(config);

                        ConfigHelper.writeConfigs(configs, configFile);
                    } else {

                        // Overwrites install/plugin.apk and the stored path, always extracting
                        // libraries; the returned PluginInfo is dropped, so pluginInfos keeps the
                        // old copy.
                        installFromDownload(context, packageName, hostVersionName, versionName, true);

                        ConfigEntity config = new ConfigEntity();
                        config.setVersionName(versionName);
                        config.setVersionCode(versionCode);
                        config.setException(false);
                        configs.add(config);

                        ConfigHelper.writeConfigs(configs, configFile);
                    }
                }
            }
        }
    }

    /**
     * Same rule as verifyInstalledPlugin, but gated by the check-on-update flag.
     */
    private static boolean verifyUpdatedPlugin(InstallConfig installConfig, File pluginFile) {

        if (installConfig.isCheckOnUpdate()) {

            Checker checker = installConfig.getChecker();
            if (checker != null) {

                boolean isVerify = checker.check(pluginFile);
                if (!isVerify) {

                    Logger.e("check plugin fail");
                    return false;
                }
            } else {

                Logger.w("checker is null when checkOnUpdate is true");
            }
        }
        return true;
    }

    /**
     * Throws PluginException for a package that is not loaded; handleException does not roll back
     * on that exception type.
     */
    public static ClassLoader getClassLoader(String packageName) throws PluginException {

        PluginInfo pluginInfo = pluginInfos.get(packageName);
        if (pluginInfo != null) {

            return pluginInfo.getClassLoader();
        } else {

            throw new PluginException("plugin [" + packageName + "] is not installed");
        }
    }

    /**
     * Like getClassLoader, fails with PluginException when the package has no loaded plugin.
     */
    public static Context newContext(Context base, String packageName) throws PluginException {

        PluginInfo pluginInfo = pluginInfos.get(packageName);
        if (pluginInfo != null) {

            return pluginInfo.newContext(base);
        } else {

            throw new PluginException("plugin [" + packageName + "] is not installed");
        }
    }

    /**
     * Logs the exception and, for any exception other than PluginException, queues one rollback
     * per package that flags the loaded plugin's version as failing. When the package has no
     * loaded plugin, nothing is queued, yet the package is still added to rollbackPackages.
     */
    public static void handleException(Context context, Exception e, String packageName) {

        if (e != null) {

            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {

                Logger.e(message);
            }
        }

        if (!(e instanceof PluginException) && !rollbackPackages.contains(packageName)) {

            rollbackPackages.add(packageName);
            PluginInfo pluginInfo = pluginInfos.get(packageName);
            if (pluginInfo != null) {

                int exceptionVersionCode = pluginInfo.getVersionCode();
                InstallConfig installConfig = installConfigs.get(packageName);

                Runnable rollbackRunnable = new RollbackRunnable(context, installConfig, exceptionVersionCode);
                getExecutor().execute(rollbackRunnable);
            }
        }
    }

    /**
     * Flags exceptionVersionCode as failed in plugin.config and, when that version is the
     * installed one, reinstalls the newest downloaded version not flagged, or the bundled asset
     * when there is none. Any exception is logged and swallowed.
     */
    private static void rollbackPlugin(Context context, InstallConfig installConfig, int exceptionVersionCode) {

        int actVersionCode = 0;

        String packageName = installConfig.getPackageName();
        try {

            String hostVersionName = installConfig.getHostVersionName();
            File filesDir = context.getFilesDir();
            String installPath = filesDir.getAbsolutePath() + "/" +
                    packageName + "/" + hostVersionName + "/" +
                    "install" + "/";
            String installPluginPath = installPath + "plugin.apk";
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(installPluginPath, 0);
            // Becomes 0 when install/plugin.apk is missing or cannot be parsed.
            int installVersionCode = packageInfo == null ? 0 : packageInfo.versionCode;

            String rollbackVersionName = "";

            String configPath = filesDir.getAbsolutePath() + "/" +
                    packageName + "/" + hostVersionName + "/" +
                    "plugin.config";

            File configFile = new File(configPath);
            List<ConfigEntity> configs = ConfigHelper.readConfigs(configFile);
            // Flags the failing version, then keeps the highest versionCode above 0 that is not
            // flagged: entries 5 and 6 with failing version 6 give 5. Because the search starts at
            // 0, entries with code 0 or below are never picked.
            for (ConfigEntity config : configs) {

                if (exceptionVersionCode == config.getVersionCode()) {

                    config.setException(true);
                }

                if (!config.isException() && config.getVersionCode() > actVersionCode) {

                    actVersionCode = config.getVersionCode();
                    rollbackVersionName = config.getVersionName();
                }
            }

            // Written back even when no reinstall follows, so the flag persists for later
            // rollbacks.
            ConfigHelper.writeConfigs(configs, configFile);

            // Reinstalls only if the failing version is the installed one and differs from the
            // config's own version code. Installed 6, failing 6 and config 3 trigger a reinstall;
            // failing 3 with config 3 does not.
            if (installVersionCode == exceptionVersionCode && exceptionVersionCode != installConfig.getVersionCode()) {

                if (TextUtils.isEmpty(rollbackVersionName)) {

                    Logger.e("rollback version name: " + installConfig.getVersionName());
                    installFromAssets(context, packageName, hostVersionName,
                            installConfig.getAssetsName(), installConfig.hasLib());
                } else {

                    Logger.e("rollback version name: " + rollbackVersionName);
                    installFromDownload(context, packageName, hostVersionName, rollbackVersionName, true);
                }
            }
        } catch (Exception ex) {

            Logger.e("rollback exception: " + ex.getMessage());
        }
    }

    /**
     * Returns null after logging when the asset cannot be opened or installed.
     */
    private static PluginInfo installFromAssets(Context context, String packageName, String hostVersionName,
                                                String assetsName, boolean hasLib) {

        PluginInfo pluginInfo = null;
        try {

            InputStream inputStream = context.getAssets().open(assetsName);
            pluginInfo = installFromStream(context, packageName, hostVersionName, inputStream, hasLib);
        } catch (Exception e) {

            Logger.e("install from assets exception: " + e.getMessage());
        }

        return pluginInfo;
    }

    /**
     * Reads filesDir/package/host/versionName.apk as written by updatePlugin; returns null when
     * the file is missing or the install fails.
     */
    private static PluginInfo installFromDownload(Context context, String packageName, String hostVersionName,
                                                  String versionName, boolean hasLib) {

        PluginInfo pluginInfo = null;
        try {

            String downloadPath = context.getFilesDir().getAbsolutePath() + "/" +
                    packageName + "/" + hostVersionName + "/" + versionName + ".apk";
            File downloadFile = new File(downloadPath);
            InputStream inputStream = new FileInputStream(downloadFile);
            pluginInfo = installFromStream(context, packageName, hostVersionName, inputStream, hasLib);
        } catch (Exception e) {

            Logger.e("install from download exception: " + e.getMessage());
        }

        return pluginInfo;
    }

    /**
     * Copies the stream to install/plugin.apk, extracts libraries, loads the PluginInfo and only
     * then stores the install path under the host version name. The install directory is cleared
     * or created first. Returns null on any exception and always closes the stream.
     */
    private static PluginInfo installFromStream(Context context, String packageName, String hostVersionName,
                                                InputStream inputStream, boolean hasLib) {

        PluginInfo pluginInfo = null;
        try {

            File filesDir = context.getFilesDir();
            String installPath = filesDir.getAbsolutePath() + "/" +
                    packageName + "/" + hostVersionName + "/" + "install" + "/";
            File installPathFile = new File(installPath);
            if (installPathFile.exists()) {

                FileUtils.clear(installPathFile);
            } else {

                FileUtils.mkdirs(filesDir, packageName, hostVersionName, "install");
            }

            String pluginPath = installPath + "plugin.apk";
            File pluginFile = new File(pluginPath);
            FileUtils.copy(inputStream, pluginFile);

            if (hasLib) {

                extractLibs(pluginFile, installPathFile);
            }

            pluginInfo = PluginInfo.newInstance(context, pluginPath, installPath);

            SharedPreferences preferences = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(hostVersionName, installPath);
            // The stored path is the same for every plugin version under one host version name;
            // install() only checks that it is present.
            editor.apply();
        } catch (Exception e) {

            Logger.e("install exception: " + e.getMessage());
            return null;
        } finally {

            FileUtils.close(inputStream);
        }

        return pluginInfo;
    }

    /**
     * Copies the native libraries for the device ABI from the APK into directory. Entries are
     * grouped by the folder after lib/. Build.CPU_ABI is tried first, then armeabi; if neither
     * group exists, nothing is copied.
     */
    private static void extractLibs(File apk, File directory) throws Exception  {

        ZipFile zipFile = null;

        try {

            zipFile = new ZipFile(apk);

            Map<String, List<ZipEntry>> libArchMap = new HashMap<>();
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {

                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String entryName = zipEntry.getName();
                // A leading slash is stripped so that the lib/ prefix test and the ABI offset of 4
                // line up.
                if (entryName.startsWith("/")) {

                    entryName = entryName.substring(1);
                }

                if (entryName.startsWith("lib/") && !zipEntry.isDirectory()) {

                    // Searching from index 4 finds the slash after the ABI folder:
                    // lib/arm64-v8a/libx.so gives pos 13 and arch arm64-v8a, while lib/libx.so has
                    // no second slash, gives pos -1 and counts as armeabi.
                    int pos = entryName.indexOf('/', 4);
                    String arch = pos > 0 ? entryName.substring(4, pos).toLowerCase() : "armeabi";
                    List<ZipEntry> libs = libArchMap.get(arch);
                    if (libs == null) {

                        libs = new LinkedList<>();
                        libArchMap.put(arch, libs);
                    }
                    libs.add(zipEntry);
                }
            }

            String arch = Build.CPU_ABI;
            // Map keys were lowercased, so the ABI is lowercased to match.
            List<ZipEntry> libs = libArchMap.get(arch.toLowerCase());
            if (libs == null) {

                libs = libArchMap.get("armeabi");
            }

            boolean hasLib = libs != null;
            if (hasLib) {

                for (ZipEntry zipEntry : libs) {

                    String entryName = zipEntry.getName();
                    // Only the part after the last slash is kept, so every library lands directly
                    // in directory and files with the same name overwrite each other.
                    File libFile = new File(directory,
                            entryName.substring(entryName.lastIndexOf('/') + 1));
                    FileUtils.copy(zipFile.getInputStream(zipEntry), libFile);
                }
            }

            Logger.d("arch: " + arch + ", hasLib: " + hasLib);
        } finally {

            if (zipFile != null) {

                zipFile.close();
            }
        }
    }

    /**
     * Performs the asynchronous first install with the same caching, onCreate and rollback
     * handling as install(), then always queues the update.
     */
    static class InstallRunnable implements Runnable {

        private Context context;
        private InstallConfig installConfig;

        InstallRunnable(Context context, InstallConfig installConfig) {

            this.context = context;
            this.installConfig = installConfig;
        }

        @Override
        public void run() {

            String packageName = installConfig.getPackageName();
            String hostVersionName = installConfig.getHostVersionName();
            String assetsName = installConfig.getAssetsName();
            boolean hasLib = installConfig.hasLib();
            PluginInfo pluginInfo = installFromAssets(context, packageName, hostVersionName, assetsName, hasLib);
            if (pluginInfo != null) {

                pluginInfos.put(packageName, pluginInfo);
                pluginInfo.invokeApplicationOnCreate();
                Logger.d("install success: versionName is " + pluginInfo.getVersionName());
            } else {

                Runnable rollbackRunnable = new RollbackRunnable(context, installConfig);
                // Queued from the executor thread, so it runs after this task and before the
                // update queued next.
                getExecutor().execute(rollbackRunnable);
            }

            Runnable updateRunnable = new UpdateRunnable(context, installConfig);
            getExecutor().execute(updateRunnable);
        }
    }

    static class UpdateRunnable implements Runnable {

        private Context context;
        private InstallConfig installConfig;

        UpdateRunnable(Context context, InstallConfig installConfig) {

            this.context = context;
            this.installConfig = installConfig;
        }

        @Override
        public void run() {

            try {

                updatePlugin(context, installConfig);
            } catch (Exception e) {

                Logger.e("update exception: " + e.getMessage());
            }
        }
    }

    /**
     * Rolls back a given failing version or, through the two-argument constructor, the version of
     * the currently installed APK.
     */
    static class RollbackRunnable implements Runnable {

        private Context context;
        private InstallConfig installConfig;
        private int exceptionVersionCode;

        RollbackRunnable(Context context, InstallConfig installConfig, int exceptionVersionCode) {

            this.context = context;
            this.installConfig = installConfig;
            this.exceptionVersionCode = exceptionVersionCode;
        }

        RollbackRunnable(Context context, InstallConfig installConfig) {

            this.context = context;
            this.installConfig = installConfig;
        }

        @Override
        public void run() {

            // 0 means no version was given. It stays 0 if the installed APK cannot be parsed;
            // rollbackPlugin then sees installed code 0 equal to failing code 0 and reinstalls,
            // unless the config's version code is also 0.
            if (exceptionVersionCode == 0) {

                String packageName = installConfig.getPackageName();
                String hostVersionName = installConfig.getHostVersionName();
                String installPath = context.getFilesDir().getAbsolutePath() + "/" +
                        packageName + "/" + hostVersionName + "/" +
                        "install" + "/";
                String installPluginPath = installPath + "plugin.apk";
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(installPluginPath, 0);
                if (packageInfo != null) {

                    exceptionVersionCode = packageInfo.versionCode;
                }
            }

            rollbackPlugin(context, installConfig, exceptionVersionCode);
        }
    }
}
