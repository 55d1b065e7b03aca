// Stand-in for the Flyme perf OomCrashHandler: logs the memory state when the app dies of an
// OutOfMemoryError, then hands the crash to the handler that was installed before.
package com.flyme.perf;

import android.app.Application;
import android.util.Log;

public class OomCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPrevious;

    private OomCrashHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    public static void installExceptionHandler(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof OomCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new OomCrashHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                Runtime rt = Runtime.getRuntime();
                Log.e("OomCrashHandler", "OutOfMemoryError in " + thread.getName() + ": used "
                        + (rt.totalMemory() - rt.freeMemory()) + " of max " + rt.maxMemory() + " bytes", e);
                break;
            }
        }
        if (mPrevious != null) mPrevious.uncaughtException(thread, e);
    }
}
