package com.lanrera.android.logger;

/**
 * A sink for log lines besides logcat (a file, a socket...).
 */
public interface LogHandler {
    void onLog(int priority, String tag, String msg, Throwable tr);
}
