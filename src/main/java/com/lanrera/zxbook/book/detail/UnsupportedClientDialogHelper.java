/*
 * Checks whether a book's charge info maps to a known BookFormat, and when it does not, shows a
 * cancelable alert asking the user to upgrade the client. One AlertDialogs instance is built and
 * reused until dismissDialog clears it.
 */
package com.lanrera.zxbook.book.detail;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrera.zxbook.reader.model.BookFormat;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

class UnsupportedClientDialogHelper {
    private AlertDialogs dialog;
    /**
     * 判断客户端是否支持此书籍，不支持会弹出弹框提示.
     *
     * @return 是否支持
     */
    public boolean checkChargeSupported(Activity activity, BookDetailChargeBean bookChargeBean) {
        // Null charge info counts as unsupported, so it also shows the dialog.
        boolean chargeSupported = bookChargeBean != null &&  BookFormat.detectFromBean(bookChargeBean) != null;
        if (!chargeSupported) {
            showUnsupportedDialog(activity);
        }
        return chargeSupported;
    }

    private void showUnsupportedDialog(Activity activity) {
        // While a dialog exists, the activity passed on later calls is not used.
        if (dialog == null) {
            dialog = new AlertDialogs.AlertDialogBuilder(activity)
                    .setCancelable(true)
                    .setPositiveButtonText("确定")
                    .setMessage("客户端版本不支持阅读本书，请升级客户端")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        dialog.show();
    }

    void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
        // Clearing the field makes the next failed check build a new dialog for the activity
        // passed in then.
        dialog = null;
    }
}
