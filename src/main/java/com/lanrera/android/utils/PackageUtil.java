/*
 * Looks up installed packages by name and opens the system installer for an APK. Every lookup goes
 * through getPackageInfo, which turns an unknown package into null; the others map that null to
 * false, -1 or null. installPackage builds a content URI under the app's FileProvider authority
 * (package name plus .fileprovider) and starts the installer. It then tells the observer whether
 * starting the installer worked, not whether the install succeeded.
 */
package com.lanrera.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class PackageUtil {
    /** Told whether the installer was opened for an APK. */
    public interface InstallObserver {
        void installed(File file, boolean success);
    }

    private PackageUtil() {
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkInstall(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // -1 marks a package that isn't installed.
        return info == null ? -1 : info.versionCode;
    }

    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * Opens the system installer for the APK (through the app's FileProvider).
     */
    public static void installPackage(Context context, File apk, InstallObserver observer) {
        boolean started;
        try {
            // Throws IllegalArgumentException when the file lies outside the provider's configured
            // paths. That, like a missing installer activity, is caught below and reported as not
            // started.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets
            // the installer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            started = true;
        } catch (RuntimeException e) {
            started = false;
        }
        // The observer is told on the calling thread, right after startActivity returns or fails.
        if (observer != null) {
            observer.installed(apk, started);
        }
    }
}
