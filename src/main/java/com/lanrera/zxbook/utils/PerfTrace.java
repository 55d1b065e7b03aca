/*
 * Writes timing marks to the debug log, each stamped with elapsedRealtime so that marks can be
 * subtracted from one another. It also dumps the heap into an hprof file in the given context's
 * cache directory.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Timing marks in the log, and a heap dump into the app's cache on request.
 */
public class PerfTrace {
    private static final String TAG = "PerfTrace";

    public static void log(String msg) {
        // elapsedRealtime counts from boot, including sleep, so differences between marks stay
        // right when the wall clock changes.
        Logger.d(TAG, msg + " @" + SystemClock.elapsedRealtime());
    }

    public static void mark(String name) {
        log("mark " + name);
    }

    public static void recordOpenTime(long openTime) {
        log("open time " + openTime);
    }

    public static void dumpMemory(Context context) {
        // The wall-clock millis in the name keep successive dumps from overwriting each other.
        File file = new File(context.getCacheDir(), "dump_" + System.currentTimeMillis() + ".hprof");
        try {
            Debug.dumpHprofData(file.getAbsolutePath());
            Logger.d(TAG, "heap dumped to " + file);
        } catch (IOException e) {
            Logger.e(TAG, "dump failed", e);
        }
    }
}
