package com.lanrera.android.hybrid.utils;

import android.app.Activity;

/**
 * The end of an asynchronous job. When the owner given is an Activity that is finishing, the
 * result is dropped: nobody is left to show it.
 */
public abstract class CompletionCallback<T> {
    private final Object owner;

    public CompletionCallback(Object owner) {
        this.owner = owner;
    }

    public void onResult(T result) {
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        onComplete(result);
    }

    protected abstract void onComplete(T result);
}
