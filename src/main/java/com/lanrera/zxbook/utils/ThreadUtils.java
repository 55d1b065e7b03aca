/*
 * Runs work either on the main thread, through a Handler bound to the main looper, or on one
 * shared cached thread pool that starts new threads as needed and reuses idle ones.
 */
package com.lanrera.zxbook.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posting and one shared worker pool.
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void post(Runnable runnable) {
        // Always queued, even from the main thread, so it runs after the current message.
        MAIN.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread, the runnable runs at once, synchronously, instead of waiting
        // behind pending messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnWorker(Runnable runnable) {
        WORKER.execute(runnable);
    }

    /**
     * Same pool as runOnWorker.
     */
    public static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
