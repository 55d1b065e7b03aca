/*
 * Runs work on the main thread and names worker threads. runOnUi runs the task inline when already
 * on the main thread and otherwise schedules it through RxJava on the main thread, logging
 * anything it throws. postOnUi always queues the task on a main-looper Handler, so it runs later
 * even when called from the main thread.
 */
package com.lanrera.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.lanrera.android.logger.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class ThreadUtil {
    public final static String TAG = "ThreadUtil";

    volatile static Handler mMainHandler;

    @Keep
    public static void runOnUi(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // subscribeOn with the main-thread scheduler makes doOnSuccess, and so the runnable,
            // execute on the main thread.
            Single.just(runnable)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(new Consumer<Runnable>() {
                        @Override
                        public void accept(Runnable o) throws Exception {
                            o.run();
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e(TAG, "run on ui error!", throwable);
                        }
                    })
                    .subscribe();
        }
    }

    @Keep
    public static void postOnUi(final Runnable runnable) {
        MainHandlerHolder.handler.post(runnable);
    }

    /**
     * Holder idiom: the Handler is created when this class is first used, which the class loader
     * does only once.
     */
    private static class MainHandlerHolder {
        static Handler handler = new Handler(Looper.getMainLooper());
    }

    public static ThreadFactory threadFactory(final String namePrefix, final boolean daemon) {
        return new ThreadFactory() {
            // Each factory has its own counter, so threads are named prefix-1, prefix-2 and so on,
            // and every name is distinct.
            private AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                String threadName = namePrefix + "-" + this.counter.incrementAndGet();
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(daemon);
                Logger.d(TAG, "newThread: threadName = " + threadName);
                return thread;
            }
        };
    }
}
