/*
 * A base RxJava observer that logs subscription, errors and completion, and keeps the
 * subscription's Disposable so the request can be cancelled later. Subclasses supply onNext.
 */
package com.meizu.media.ebook.model.serverapi;

import com.meizu.media.ebook.util.LogUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class HttpObserver<T> implements Observer<T>{
    protected Disposable mDisposable;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        LogUtils.d("onSubscribe:" + d) ;
        mDisposable = d;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        LogUtils.e(String.valueOf(e));
    }

    @Override
    public void onComplete() {
        LogUtils.i("");
    }

    /**
     * Does nothing before onSubscribe has run or once the subscription is already disposed, so
     * repeated calls have no further effect.
     */
    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
