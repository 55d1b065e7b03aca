/*
 * Each handle call creates a fresh latch and clears result and error under the lock, posts the
 * starter to the main looper, then waits. onSuccess or onCancel from the screen store the outcome
 * and count the latch down once. handle must not run on the main thread, because the posted start
 * could never run while that thread waits.
 */
package com.lanrera.android.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Opens a sign-in screen and blocks the calling (worker) thread until the screen reports success
 * or cancellation.
 */
public class BlockHandler<E extends Exception, T> {
    private CountDownLatch latch;
    private T result;
    private E error;

    public T handle(TransferActivityStarter starter) throws E, InterruptedException {
        CountDownLatch wait;
        synchronized (this) {
            // The local copy lets the wait continue even after release sets the field to null.
            latch = wait = new CountDownLatch(1);
            result = null;
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> starter.start(starter.getActivity()));
        wait.await();
        // Reading under the lock sees the result or error written by whichever callback released
        // the latch.
        synchronized (this) {
            if (error != null) {
                throw error;
            }
            return result;
        }
    }

    public synchronized void onSuccess(T value) {
        result = value;
        release();
    }

    public synchronized void onCancel(E cancel) {
        error = cancel;
        release();
    }

    private void release() {
        if (latch != null) {
            latch.countDown();
            // Setting the field to null makes a later callback for the same call store its value
            // without releasing anything again.
            latch = null;
        }
    }
}
