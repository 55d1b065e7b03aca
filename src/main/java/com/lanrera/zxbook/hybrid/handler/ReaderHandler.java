/*
 * Exposes three reading-time figures for the current user to the web page: total reading time,
 * free-book total, and the value of getCurrentReadTime. Each method reads the user id from
 * UserManager and queries ReaderStatsManager inside fromCallable on the io scheduler. It then logs
 * and delivers the Long on the main thread, or reports 0 if anything throws. All subscriptions
 * share one CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class ReaderHandler extends BaseUrlHandler {
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void getTotalReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d("ReaderHandler", "getTotalReadTime() called with: callback = [" + callback + "]");
        disposables.add(Observable.fromCallable((Callable<Long>) () -> {
            long userId = UserManager.getInstance().getUserId();
            return ReaderStatsManager.getInstance().getTotalReadTime(userId);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) time -> {
                    Logger.d("ReaderHandler", "getTotalReadTime: time = " + time);
                    callback.onResult(time);
                }, (Consumer<Throwable>) throwable -> {
                    Logger.e("ReaderHandler", "getTotalReadTime", throwable);
                    // A failure is reported as 0, which the page cannot tell apart from a real
                    // zero total.
                    callback.onResult(0);
                }));
    }

    @HandlerMethod
    public void getFreeBookTotalReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d("ReaderHandler", "getFreeBookTotalReadTime() called with: callback = [" + callback + "]");
        disposables.add(Observable.fromCallable((Callable<Long>) () -> {
            long userId = UserManager.getInstance().getUserId();
            return ReaderStatsManager.getInstance().getFreeTotalReadTime(userId);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) time -> {
                    Logger.d("ReaderHandler", "getFreeBookTotalReadTime: time = " + time);
                    callback.onResult(time);
                }, (Consumer<Throwable>) throwable -> {
                    Logger.e("ReaderHandler", "getFreeBookTotalReadTime", throwable);
                    callback.onResult(0);
                }));
    }

    @HandlerMethod
    public void getLastReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d("ReaderHandler", "getLastReadTime() called with: callback = [" + callback + "]");
        disposables.add(Observable.fromCallable((Callable<Long>) () -> {
            long userId = UserManager.getInstance().getUserId();
            return ReaderStatsManager.getInstance().getCurrentReadTime(userId);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) time -> {
                    Logger.d("ReaderHandler", "getLastReadTime: time = " + time);
                    callback.onResult(time);
                }, (Consumer<Throwable>) throwable -> {
                    Logger.e("ReaderHandler", "getLastReadTime", throwable);
                    // As in the other methods, errors are logged and reported as 0.
                    callback.onResult(0);
                }));
    }

    /**
     * Disposes all pending queries so no result is delivered after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Fixed lookup key; it names a common.hybrid.handler package rather than this class's own
     * package.
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ReaderHandler";
    }
}
