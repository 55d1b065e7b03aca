/*
 * Wraps any Callable in a final class whose call() forwards to it, returning its result and
 * letting its exceptions pass through unchanged.
 */
package com.lanrera.zxbook.view.recommenddialog;

import java.util.concurrent.Callable;

final class CallableDelegate implements Callable {
    private final Callable delegate;

    private CallableDelegate(Callable delegate) {
        this.delegate = delegate;
    }

    static Callable wrap(Callable callable) {
        return new CallableDelegate(callable);
    }

    @Override
    public Object call() throws Exception {
        return this.delegate.call();
    }
}
