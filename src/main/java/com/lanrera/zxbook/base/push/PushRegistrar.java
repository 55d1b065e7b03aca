/*
 * One push channel's registration step, run with a Context on a worker thread.
 */
package com.lanrera.zxbook.base.push;

import android.content.Context;
import android.support.annotation.WorkerThread;

public interface PushRegistrar {
    @WorkerThread
    void register(Context context);
}
