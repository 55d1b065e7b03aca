/*
 * The first enableDumpHprofData call installs a default uncaught-exception handler. That handler
 * writes a heap dump to the cache directory, then passes the crash on to the handler set before
 * it. Later enable and disable calls only flip the volatile flag the handler reads at crash time;
 * the handler itself is never removed.
 */
package com.lanrera.android.utils;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Optionally writes a heap dump (cacheDir/dump.hprof) before an uncaught exception ends the app.
 */
public final class CrashHandler {
    private static volatile boolean dumpHprof;
    /**
     * Guarded by the class lock of enableDumpHprofData, so the handler is chained only once even
     * with concurrent calls.
     */
    private static boolean installed;

    private CrashHandler() {
    }

    public static synchronized void enableDumpHprofData() {
        dumpHprof = true;
        if (!installed) {
            installed = true;
            // The previous handler is saved so the crash still reaches it after the dump. A failed
            // dump is only logged and does not stop that hand-off.
            Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (dumpHprof) {
                    try {
                        Debug.dumpHprofData(new File(AppUtils.getContext().getCacheDir(), "dump.hprof").getPath());
                    } catch (IOException | RuntimeException e) {
                        Log.e("CrashHandler", "heap dump failed", e);
                    }
                }
                if (next != null) {
                    next.uncaughtException(thread, error);
                }
            });
        }
    }

    public static void disableDumpHprofData() {
        dumpHprof = false;
    }

    public static boolean isDumpHprofDataEnable() {
        return dumpHprof;
    }
}
