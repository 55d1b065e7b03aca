package com.meizu.media.ebook.util.apkController;

import android.content.Context;

/**
 * Installs (or replaces) a plugin APK without asking the user.
 */
public class InstallHelper {
    public enum InstallStatus {
        SUCCESS, FAILED
    }

    public static InstallStatus doInstall(Context context, String apkPath) {
        return PackageCommand.run("pm", "install", "-r", apkPath) ? InstallStatus.SUCCESS : InstallStatus.FAILED;
    }
}
