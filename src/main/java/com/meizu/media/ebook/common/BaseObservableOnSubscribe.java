/*
 * Turns a synchronous doSubscribe call into an RxJava ObservableOnSubscribe. A non-null result is
 * emitted with onNext, and a null result completes the stream with onComplete.
 */
package com.meizu.media.ebook.common;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public abstract class BaseObservableOnSubscribe<T> implements ObservableOnSubscribe<T> {
    private static final String TAG = BaseObservableOnSubscribe.class.getSimpleName();

    public BaseObservableOnSubscribe() {

    }

    @Override
    public void subscribe(ObservableEmitter<T> observableEmitter) throws Exception {
        // doSubscribe runs on whatever thread the subscription runs on. Any exception it throws
        // propagates out of subscribe, whose signature allows it.
        T result = doSubscribe();
        if (result == null) {
            if (observableEmitter != null) {
                observableEmitter.onComplete();
            }
        } else {
            if (observableEmitter != null) {
                observableEmitter.onNext(result);
            }
        }

    }

    protected abstract T doSubscribe();

}
