package com.lanrera.zxbook.base.log;

import com.lanrera.android.utils.AppUtils;

import java.io.File;

/**
 * Where the program's log files are: the network log's folder under the external files
 * (AppNetworkConfig writes it), or the internal files when there is no external storage.
 */
public class LogPathProvider {
    public static String getLogPath() {
        File root = AppUtils.getContext().getExternalFilesDir(null);
        if (root == null) {
            root = AppUtils.getContext().getFilesDir();
        }
        return new File(root, "logs-okhttp").getAbsolutePath();
    }
}
