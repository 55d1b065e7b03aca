/*
 * Static logging front end in which every v/d/i/w/e overload funnels into log. log prints to
 * logcat and then hands the same line to each registered LogHandler. Handlers sit in a
 * copy-on-write list, so adding or removing one while another thread logs doesn't disturb an
 * iteration already in progress.
 */
package com.lanrera.android.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logcat front end; a message is a String or a Throwable. Lines also go to the added handlers.
 */
public class Logger {
    private static final String DEFAULT_TAG = "zxbook";
    private static final List<LogHandler> handlers = new CopyOnWriteArrayList<>();

    public static void addHandler(LogHandler handler) {
        handlers.add(handler);
    }

    public static void removeHandler(LogHandler handler) {
        handlers.remove(handler);
    }

    public static void v(String tag, Object msg) { log(Log.VERBOSE, tag, msg, null); }
    public static void d(Object msg) { log(Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void d(String tag, Object msg) { log(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { log(Log.DEBUG, tag, msg, tr); }
    public static void i(String tag, Object msg) { log(Log.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { log(Log.INFO, tag, msg, tr); }
    public static void w(Object msg) { log(Log.WARN, DEFAULT_TAG, msg, null); }
    public static void w(String tag, Object msg) { log(Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { log(Log.WARN, tag, msg, tr); }
    public static void e(Object msg) { log(Log.ERROR, DEFAULT_TAG, msg, null); }
    public static void e(String tag, Object msg) { log(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { log(Log.ERROR, tag, msg, tr); }

    private static void log(int priority, String tag, Object msg, Throwable tr) {
        // A Throwable passed as the message becomes the exception, and its toString becomes the
        // text, so d(tag, ex) logs ex together with its stack trace.
        if (msg instanceof Throwable && tr == null) {
            tr = (Throwable) msg;
            msg = tr.toString();
        }
        // String.valueOf turns a null message into the text "null" instead of failing.
        String text = String.valueOf(msg);
        // Logcat gets the default tag when tag is null, and the stack trace is appended to its
        // text. Handlers below get the raw tag, which may be null, and the text without the trace,
        // with tr passed separately.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, tr == null ? text : text + "\n" + Log.getStackTraceString(tr));
        for (LogHandler handler : handlers) {
            handler.onLog(priority, tag, text, tr);
        }
    }
}
