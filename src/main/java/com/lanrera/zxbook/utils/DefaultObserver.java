package com.lanrera.zxbook.utils;

import io.reactivex.observers.DisposableSingleObserver;

import com.lanrera.android.logger.Logger;

/**
 * Subscribes to a Single whose result nobody needs; errors are logged.
 */
public class DefaultObserver<T> extends DisposableSingleObserver<T> {
    @Override public void onSuccess(T t) { }
    @Override public void onError(Throwable e) { Logger.w("DefaultObserver", e); }
}
