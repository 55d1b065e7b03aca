// Stand-in for the Flyme ActiveView LogUtil: log lines under the ActiveView tag.
package com.meizu.flyme.activeview.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ActiveView";

    private LogUtil() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
