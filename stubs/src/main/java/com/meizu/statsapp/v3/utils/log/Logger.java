// Stand-in for the Meizu usage-stats SDK (v3) Logger: writes to the hook when one is set, else to the
// Android log.
package com.meizu.statsapp.v3.utils.log;

import android.util.Log;

public class Logger {
    public static boolean sDebug = false;
    private static volatile ILog sHook;

    private Logger() {
    }

    public static void setHook(ILog hook) {
        sHook = hook;
    }

    private static void print(LogLevel level, String tag, String msg) {
        ILog hook = sHook;
        if (hook != null) {
            hook.print(level, tag, msg, System.currentTimeMillis());
            return;
        }
        switch (level) {
            case DEBUG: Log.d(tag, String.valueOf(msg)); break;
            case INFO: Log.i(tag, String.valueOf(msg)); break;
            case WARN: Log.w(tag, String.valueOf(msg)); break;
            default: Log.e(tag, String.valueOf(msg)); break;
        }
    }

    public static void v(String tag, String msg) { print(LogLevel.DEBUG, tag, msg); }
    public static void d(String tag, String msg) { print(LogLevel.DEBUG, tag, msg); }
    public static void i(String tag, String msg) { print(LogLevel.INFO, tag, msg); }
    public static void w(String tag, String msg) { print(LogLevel.WARN, tag, msg); }
    public static void e(String tag, String msg) { print(LogLevel.ERROR, tag, msg); }
}
