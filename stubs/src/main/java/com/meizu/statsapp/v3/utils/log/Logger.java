// Stand-in for the log of the Meizu usage-stats SDK v3: records go to logcat, and also to a hook
// (a second sink) when one is set.
package com.meizu.statsapp.v3.utils.log;

import android.util.Log;

public class Logger {
    public static boolean sDebug = false;
    private static ILog sLog;
    private static ILog sHook;

    public static void setLog(ILog log) {
        sLog = log;
    }

    public static void setHook(ILog hook) {
        sHook = hook;
    }

    public static void v(String tag, String msg) {
        print(LogLevel.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(LogLevel.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(LogLevel.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(LogLevel.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(LogLevel.ERROR, tag, msg);
    }

    private static void print(LogLevel level, String tag, String msg) {
        long now = System.currentTimeMillis();
        if (sLog != null) {
            sLog.print(level, tag, msg, now);
        } else {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : level == LogLevel.WARN ? Log.WARN : Log.DEBUG, tag, String.valueOf(msg));
        }
        if (sHook != null) {
            sHook.print(level, tag, msg, now);
        }
    }
}
