package com.lanrera.android.update.bugly;

import com.lanrera.android.update.UpdateManager;

/**
 * The update dialog's hook into the running download.
 */
public class BuglyWrapper {
    public static void cancelDownload() {
        UpdateManager.getInstance().cancelDownload();
    }
}
