// Stand-in for the Meizu campaign SDK's ResultCallback: a result delivered on the given handler's thread
// (or at once when there is no handler).
package com.meizu.compaign.sdkcommon.utils;

import android.os.Handler;

public abstract class ResultCallback<T> {
    private final Handler mHandler;

    public ResultCallback(Handler handler) {
        mHandler = handler;
    }

    protected abstract void onResult(T result);

    public void postResult(final T result) {
        if (mHandler == null) {
            onResult(result);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
        }
    }
}
