/*
 * Waits for the first onSuccess or onError through a one-count latch. Calls made after that
 * overwrite the stored value or error but release nothing further.
 */
package com.lanrera.android.auth;

import java.util.concurrent.CountDownLatch;

/**
 * The result of a sign-in SDK callback, waited for with get().
 */
public abstract class AbsCallbackFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private T value;
    private Exception error;

    public void onSuccess(T value) {
        this.value = value;
        latch.countDown();
    }

    public void onError(Exception error) {
        this.error = error;
        latch.countDown();
    }

    public T get() throws Exception {
        latch.await();
        // If both callbacks have fired, the error wins over the value.
        if (error != null) {
            throw error;
        }
        return value;
    }
}
