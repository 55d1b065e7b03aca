package com.meizu.media.ebook.util.apkController;

import android.content.Context;

/**
 * Removes an installed plugin package without asking the user.
 */
public class UnInstallHelper {
    public enum UnInstallStatus {
        SUCCESS, FAILED
    }

    public static UnInstallStatus doUninstall(Context context, String packageName) {
        return PackageCommand.run("pm", "uninstall", packageName) ? UnInstallStatus.SUCCESS : UnInstallStatus.FAILED;
    }
}
