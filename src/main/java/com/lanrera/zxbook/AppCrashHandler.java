/*
 * Installs, in non-debug builds only, a process-wide uncaught exception handler that chains to the
 * handler set before it. A TimeoutException on the thread named FinalizerWatchdogDaemon is logged
 * and reported as a stat event instead of crashing. Every other exception goes to the earlier
 * handler.
 */
package com.lanrera.zxbook;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    static void install() {
        if (!BuildFlags.IS_DEBUG) {
            Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler());
        }
    }

    private AppCrashHandler() {
        // Captured at construction, so install must run after any handler it should chain to; if
        // none was set, the else branch does nothing for other exceptions.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Logger.d("AppSpecificCrashHandler", "previous exception handler:" + defaultHandler);
    }

    private boolean isFinalizerTimeout(Thread t, Throwable e) {
        return t.getName().equals("FinalizerWatchdogDaemon") && e instanceof TimeoutException;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (isFinalizerTimeout(t, e)) {
            Logger.e("AppSpecificCrashHandler", "ignore FinalizerTimeoutException:" + e.getMessage());
            reportIgnoredTimeout(e.getMessage());
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private void reportIgnoredTimeout(String message) {
        try {
            // Trims the message to its first 100 characters. A null message throws here and the
            // catch discards it, so reporting never escapes the handler.
            String msg = message.length() > 100 ? message.substring(0, 100) : message;
            Map<String, String> props = new HashMap<>();
            props.put("target", msg);
            StatTracker2.track("ignore_finalize_timeout", null, props);
        } catch (Exception ignored) {
        }
    }

}
