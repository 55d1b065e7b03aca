/*
 * Static helpers for the plugin loader. They read package metadata from APK archives through
 * PackageManager, derive names from package names and paths, and keep process-wide maps from
 * package name to native-library path and APK path. PluginManager records the library path with
 * putSoPath while loading, and getPluginNativeLibDir reads it back, or asks the installed plugin
 * package, when a DexClassLoader is built.
 */
package com.meizu.media.ebook.dxplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.util.ApkControllerUtils;

import java.io.File;
import java.util.HashMap;

public class PluginUtils {
    /**
     * Process-wide and not synchronised; an entry stays until it is overwritten.
     */
    private static HashMap<String, String> soPaths = new HashMap<String, String>();
    private static HashMap<String, String> apkPaths = new HashMap<String, String>();

    private static String capitalize(String s) {
        // Changes only the first character; an empty string throws
        // StringIndexOutOfBoundsException.
        if (Character.isUpperCase(s.charAt(0))) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String uncapitalize(String s) {
        if (Character.isLowerCase(s.charAt(0))) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static String getFilename(PackageInfo pkgInfo) {
        // Takes the last dot-separated segment and capitalises it, e.g. a.b.reader gives Reader.
        String[] pkgName = pkgInfo.packageName.split("\\.");
        String name = pkgName[pkgName.length - 1];
        return capitalize(name);
    }

    public static String getSoName(String soPath) {
        // Takes the last slash-separated segment and lower-cases its first letter, e.g.
        // /data/lib/Foo gives foo.
        String[] soList = soPath.split("\\/");
        String soName = soList[soList.length - 1];
        return uncapitalize(soName);
    }

    public static void putSoPath(String pkgName, String soPath) {
        soPaths.put(pkgName, soPath);
    }

    public static String getSoPath(String pkgName) {
        // Returns null for an unknown package; the empty-string branch runs only if the map itself
        // is null.
        if (soPaths == null) {
            return "";
        } else {
            return soPaths.get(pkgName);
        }
    }

    public static void putApkPath(String pkgName, String apkPath) {
        apkPaths.put(pkgName, apkPath);
    }

    public static String getApkPath(String pkgName) {
        if (apkPaths == null) {
            return "";
        } else {
            return apkPaths.get(pkgName);
        }
    }

    public static PackageInfo getPackageInfo(Context context, String pkgPath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // Parses the archive without installing it; returns null when it cannot be read or an
            // exception is thrown.
            pkgInfo = packageManager.getPackageArchiveInfo(pkgPath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }

    public static Drawable getPluginAppIcon(Context context, String pkgPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageInfo(context, pkgPath);

        if (info == null)
            return null;
        ApplicationInfo appInfo = info.applicationInfo;
        // The ApplicationInfo read from the archive is pointed at the APK path, so PackageManager
        // loads the icon from that file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appInfo.sourceDir = pkgPath;
            appInfo.publicSourceDir = pkgPath;
        }
        return pm.getApplicationIcon(appInfo);
    }

    public static String getPluginAppName(Context context, String pkgPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageInfo(context, pkgPath);

        if (info == null)
            return null;
        ApplicationInfo appInfo = info.applicationInfo;
        // Same path setup as for the icon, so the label is read from the archive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appInfo.sourceDir = pkgPath;
            appInfo.publicSourceDir = pkgPath;
        }
        return pm.getApplicationLabel(appInfo).toString();
    }

    public static String getPluginApkName(String path) {
        // Everything after the last separator; with no separator, lastIndexOf gives -1 and the
        // whole string is returned.
        int start = path.lastIndexOf(File.separatorChar);
        return path.substring(start + 1);
    }

    public static String getPluginVersionName(Context context, String pkgPath) {
        String versionName = "";
        if (context != null) {
            PackageInfo info = PluginUtils.getPackageInfo(context, pkgPath);

            if (info != null) {
                versionName = info.versionName;
            }
        }
        return versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getPluginVersionCode(Context context, String pkgPath) {
        // Stays 0 when the context is null or the archive cannot be parsed.
        int versionCode = 0;
        if (context != null) {
            PackageInfo info = PluginUtils.getPackageInfo(context, pkgPath);

            if (info != null) {
                versionCode = info.versionCode;
            }
        }
        Log.d("PluginUtils", "ebook getVersionCode versionCode = " + versionCode);
        return versionCode;
    }

    private static Context getPluginContext(Context context) {
        Context plugnContext = null;
        try {
            // Builds a context for the installed plugin package with its code included; returns
            // null if the package is not installed.
            plugnContext = context.createPackageContext(PluginConstants.EXTRA_PACKAGE,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("PluginUtils", "ebook getPluginContext plugnContext = " + plugnContext);
        return plugnContext;
    }

    public static String getPluginNativeLibDir() {
        String pluginNativeLibDir = null;
        // When install is available, the installed package's nativeLibraryDir is used; otherwise
        // the path stored with putSoPath is used.
        if (ApkControllerUtils.isCanInstall()) {
            Context context = getPluginContext(Abase.getContext());
            if (null != context) {
                pluginNativeLibDir = context.getApplicationInfo().nativeLibraryDir;
            }
        } else {
            pluginNativeLibDir = PluginUtils.getSoPath(PluginConstants.EXTRA_PACKAGE);
        }

        // Adds a trailing slash, e.g. /data/x/lib becomes /data/x/lib/; null stays null.
        if (pluginNativeLibDir != null && !pluginNativeLibDir.endsWith("/")) {
            pluginNativeLibDir = pluginNativeLibDir + "/";
        }

        Log.d("PluginUtils", "ebook getPluginNativeLibDir = " + pluginNativeLibDir);
        return pluginNativeLibDir;
    }

}
