package com.lanrera.zxbook.view.recommenddialog;

import android.arch.lifecycle.LifecycleObserver;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the recommend window to show on a screen (default groups, within their limits), hands it
 * to the screen's view (the floating entry) and shows the float dialog when asked. Disabled, it
 * loads nothing.
 */
public class RecommendDialogHelper implements LifecycleObserver {
    private final RecommendDialogView view;
    private final RecommendDialogLoader loader = new RecommendDialogLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean enabled = true;

    public RecommendDialogHelper(RecommendDialogView view) {
        this.view = view;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void checkAndShow() {
        loadRecommendDialog();
    }

    public void loadRecommendDialog() {
        if (!enabled || RecommendDialogTracker.RecommendDialogChecker.shouldStop()) {
            return;
        }
        disposables.add(Observable.fromCallable(() -> {
                    RecommendDialogLoader.GroupedDialog dialog = loader.fetchDefaultDialog();
                    return dialog == null ? new Object[0] : new Object[]{dialog};
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    if (found.length == 1 && enabled) {
                        RecommendDialogLoader.GroupedDialog dialog = (RecommendDialogLoader.GroupedDialog) found[0];
                        loader.markShown(dialog);
                        view.showDialog(dialog.toWindowBean());
                    }
                }, error -> Logger.w("RecommendDialogHelper", error)));
    }

    /**
     * Shows the float dialog for a window, as the floating entry asks.
     */
    public void update(RecommendDialogBean bean) {
        showRecommendDialog(bean);
    }

    public void showRecommendDialog(RecommendDialogBean bean) {
        if (bean == null || bean.windowContent == null) {
            return;
        }
        RecommendFloatDialog dialog = new RecommendFloatDialog();
        Bundle args = new Bundle();
        args.putParcelable("recommend_dialog_bean", bean);
        dialog.setArguments(args);
        dialog.show(view.getSupportFragmentManager(), "recommend_float_dialog");
    }

    public void release() {
        disposables.clear();
    }
}
