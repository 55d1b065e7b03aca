/*
 * Fetches the free-read window from the server and shows its title in an alert dialog. The
 * request's disposable and the dialog are both kept, so dismiss can cancel either one. Whenever
 * the dialog closes, the listener is told the reader is visible again.
 */
package com.lanrera.zxbook.reader.welfare;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The free-read welfare window shown when the reader is opened to read free: the server's window
 * title and a button back to the book. Closing it tells the listener the reader is visible again.
 */
public class WelfareDialog {

    public interface WelfareDialogListener {
        void onReaderVisibilityChanged(boolean isVisible);
    }

    private WelfareDialogListener listener;
    private AlertDialog dialog;
    private Disposable disposable;

    public void setListener(WelfareDialogListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // The call runs on an io thread and its result arrives on the main thread, where the
        // dialog can be built. A failed request is only logged, and no dialog appears.
        disposable = Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(FreeReadApi.class).getFreeReadWinInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((HttpResultBean<FreeReadInfoBean> result) -> {
                    FreeReadInfoBean info = result.isSuccess() ? result.getValue() : null;
                    // No dialog is shown when the result failed, has no value or has an empty
                    // title, or when the activity is already finishing.
                    if (info == null || TextUtils.isEmpty(info.title) || activity.isFinishing()) {
                        return;
                    }
                    // Pressing the button, going back or calling dismiss all close the dialog, and
                    // each runs the dismiss listener. The button's null listener does not stop it
                    // from closing the dialog.
                    dialog = new AlertDialog.Builder(activity)
                            .setMessage(info.title)
                            .setPositiveButton("免费阅读", null)
                            .setOnDismissListener(d -> {
                                if (listener != null) {
                                    listener.onReaderVisibilityChanged(true);
                                }
                            })
                            .show();
                }, error -> Logger.e("WelfareDialog", "free read window", error));
    }

    /**
     * Disposing keeps a pending request from showing a dialog later; closing a dialog that is
     * showing also tells the listener.
     */
    public void dismiss() {
        if (disposable != null) {
            disposable.dispose();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
