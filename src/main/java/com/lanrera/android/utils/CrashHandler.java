package com.lanrera.android.utils;

/**
 * Whether a crash should also dump the heap (debug builds turn it on).
 */
public class CrashHandler {
    private static volatile boolean dumpHprofData;

    public static void enableDumpHprofData() {
        dumpHprofData = true;
    }

    public static void disableDumpHprofData() {
        dumpHprofData = false;
    }

    public static boolean isDumpHprofDataEnable() {
        return dumpHprofData;
    }
}
