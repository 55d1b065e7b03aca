package com.lanrera.zxbook.view.recommenddialog;

import android.arch.lifecycle.LifecycleObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the recommend window to show on a screen (default groups, within their limits) and shows it
 * in the float dialog; shows the float dialog when the floating entry asks. The dialog's taps open
 * the window's link or put the books picked on the shelf; a free window the signed-in user received
 * goes to the screen's view (the main screen's floating entry of that window reloads, the reader
 * opens its book again). Disabled (while the update
 * check runs), it loads nothing until it is enabled again.
 */
public class RecommendDialogHelper implements LifecycleObserver {
    private final RecommendDialogView view;
    private final RecommendDialogLoader loader = new RecommendDialogLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean enabled = true;
    /** A load asked for while disabled, run when enabled again. */
    private boolean pending;

    public RecommendDialogHelper(RecommendDialogView view) {
        this.view = view;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && pending) {
            loadRecommendDialog();
        }
    }

    public void checkAndShow() {
        loadRecommendDialog();
    }

    public void loadRecommendDialog() {
        pending = !enabled;
        if (!enabled) {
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
                        showRecommendDialog(dialog.toWindowBean());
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
        dialog.setListener(new RecommendFloatDialog.DialogListener() {
            @Override
            public void onRecommendClick(RecommendDialogType dialogType, RecommendDialogBean dialogBean) {
                if (!TextUtils.isEmpty(dialogBean.windowContent.url)) {
                    Router2.handleUri(view.getContext(), Uri.parse(dialogBean.windowContent.url));
                }
            }

            @Override
            public void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBook) {
                List<BookShelfRecord> records = new ArrayList<>();
                for (RecommendDialogBean.WindowContentBean.BooksBean book : selectedBook.values()) {
                    records.add(new BookShelfRecord(book.bookId, book.name, "", book.coverUrl, 1, 0));
                }
                disposables.add(Observable.fromCallable(() -> {
                    User user = UserManager.getInstance().getCurrentUser();
                    BookShelfManager.getInstance().addRecords(records, user == null ? -1 : user.id);
                    return true;
                }).subscribeOn(Schedulers.io()).subscribe(done -> {
                }, error -> Logger.w("RecommendDialogHelper", error)));
            }

            @Override
            public void onFreeReceived(RecommendDialogType dialogType, RecommendDialogBean dialogBean) {
                view.showDialog(dialogBean);
            }
        });
        dialog.show(view.getSupportFragmentManager(), "recommend_float_dialog");
    }

    public void release() {
        disposables.clear();
    }
}
