/*
 * Confirms and runs the purchase of a whole book in an activity that only shows a dialog.
 * Confirming either shows the configured tip, when buying is disabled, or calls buy. buy asks
 * PurchaseManager on the io scheduler and handles the answer on the main thread. Every path ends
 * in finish, and RESULT_OK is set only after a successful purchase.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Buying a whole book: asks to confirm the price, buys it with the user's credits and answers
 * RESULT_OK to the starter when the purchase went through. A book whose buying is disabled shows
 * the configured tip instead.
 */
public class BuyBookDialogActivity extends AppCompatActivity {
    private Disposable disposable;

    public static void start(Activity activity, String bookName, int price, long bookId, int discount,
                             String cpBookId, boolean buyDisabled, int requestCode, int source) {
        Intent intent = new Intent(activity, BuyBookDialogActivity.class)
                .putExtra("bookName", bookName)
                .putExtra("price", price)
                .putExtra("bookId", bookId)
                .putExtra("discount", discount)
                .putExtra("cpBookId", cpBookId)
                .putExtra("buyDisabled", buyDisabled)
                .putExtra("source", source);
        // The starter gets the outcome in onActivityResult under requestCode: RESULT_OK after a
        // purchase, otherwise the default canceled result.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final long bookId = intent.getLongExtra("bookId", 0);
        final boolean buyDisabled = intent.getBooleanExtra("buyDisabled", false);
        new AlertDialog.Builder(this)
                .setTitle("购买《" + intent.getStringExtra("bookName") + "》")
                .setMessage("全本价格：" + intent.getIntExtra("price", 0) + " 书币")
                .setPositiveButton("购买", (d, w) -> {
                    if (buyDisabled) {
                        ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
                        finish();
                    } else {
                        buy(bookId);
                    }
                })
                .setNegativeButton("取消", (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }

    private void buy(long bookId) {
        final long userId = UserManager.getInstance().getUserId();
        // userId is read once on the main thread, before the call moves to the io scheduler.
        disposable = Observable.fromCallable(() -> PurchaseManager.buyBook2(userId, bookId, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The remaining balance is stored before success is checked, so it is
                    // refreshed whether or not the purchase went through.
                    PurchaseManager.getInstance().updateRemainingCredits(result.remainingCredits, userId);
                    if (result.success) {
                        ToastUtil.showShort("购买成功");
                        setResult(RESULT_OK);
                    } else {
                        ToastUtil.showShort("余额不足，购买失败");
                    }
                    finish();
                }, error -> {
                    // An error only toasts and closes, and no result is set.
                    Logger.e("BuyBookDialogActivity", "buy book failed", error);
                    ToastUtil.showShort("购买失败");
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the answer if the activity is destroyed mid-purchase, so setResult and
        // finish are then not called.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
