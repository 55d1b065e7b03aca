package com.lanrera.zxbook.view.dialog;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows a loading view while the stream runs: from subscription (after delayMs, if given) until it
 * ends, errs or is disposed. The view is created on the main thread by a factory or given directly.
 */
public class LoadingDialogTransformer<T> implements ObservableTransformer<T, T> {
    public interface LoadingView {
        void showLoading();

        void showContent();
    }

    public interface LoadingViewFactory {
        LoadingView create();
    }

    private final LoadingViewFactory factory;
    private final long delayMs;

    public LoadingDialogTransformer(LoadingViewFactory factory) {
        this(factory, 0L);
    }

    public LoadingDialogTransformer(LoadingViewFactory factory, long delayMs) {
        this.factory = factory;
        this.delayMs = delayMs;
    }

    public LoadingDialogTransformer(LoadingView view) {
        this(view, 0L);
    }

    public LoadingDialogTransformer(LoadingView view, long delayMs) {
        this(() -> view, delayMs);
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        Handler main = new Handler(Looper.getMainLooper());
        LoadingView[] view = new LoadingView[1];
        Runnable show = () -> {
            view[0] = factory.create();
            view[0].showLoading();
        };
        return upstream
                .doOnSubscribe(d -> main.postDelayed(show, delayMs))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    main.removeCallbacks(show);
                    if (view[0] != null) {
                        view[0].showContent();
                    }
                });
    }
}
