package com.lanrera.zxbook.utils;

import io.reactivex.observers.DisposableObserver;

import com.lanrera.android.logger.Logger;

/**
 * Subscribes to an Observable whose items nobody needs; errors are logged.
 */
public class EmptyObserver<T> extends DisposableObserver<T> {
    @Override public void onNext(T t) { }
    @Override public void onError(Throwable e) { Logger.w("EmptyObserver", e); }
    @Override public void onComplete() { }
}
