/*
 * Runs one recharge request for an Activity and reports the outcome to it. recharge subscribes to
 * PurchaseManager's recharge stream and handles results on the main thread. It records a success
 * or error stat with the pay type and sets the Activity result: 1001 with the paid amount and
 * credits, or 1002 on failure. It then either calls the callback or finishes the Activity. Each
 * subscription goes into one CompositeDisposable, so dispose() cancels any recharge still in
 * flight.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class RechargeHelper {
    CompositeDisposable disposables = new CompositeDisposable();
    Activity activity;

    public RechargeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog only gets its message here; showing it is left to the caller, while both outcomes
     * dismiss it. With a null callback a success finishes the Activity, and finishOnFailure
     * decides the same for failure.
     */
    public void recharge(final RechargeParam param, final LoadingDialog dialog, boolean finishOnFailure, RechargeCallback callback) {
        dialog.setMessage(R.string.zx_loading_to_load);
        disposables.add(PurchaseManager.getInstance().recharge(param).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d("RechargePresenter", "recharge success");
                        Map<String, String> params = new HashMap<>();
                        params.put("pay_type", String.valueOf(param.getPayType()));
                        StatTracker2.trackEvent("recharge_success", "recharge_dialog", params);
                        Intent intent = new Intent();
                        intent.putExtra("payAmount", param.getPayAmount());
                        intent.putExtra("credits", param.getCredits());
                        intent.putExtra("creditsGift", param.getCreditsGift());
                        ToastUtil.showShort("支付成功");
                        activity.setResult(1001, intent);
                        dialog.dismiss();
                        // A callback takes over after success and leaves the Activity open, so the
                        // caller decides what happens next.
                        if (callback != null) {
                            callback.onSuccess();
                        } else {
                            activity.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("RechargePresenter", "recharge exception : " + throwable);
                        Map<String, String> params = new HashMap<>();
                        params.put("error_message", throwable.getMessage());
                        params.put("pay_type", String.valueOf(param.getPayType()));
                        StatTracker2.trackEvent("recharge_error", "recharge_dialog", params);
                        dialog.dismiss();
                        ToastUtil.showShort("支付失败");
                        // Failure sets result 1002 without an Intent, so callers read no amounts
                        // from it.
                        activity.setResult(1002);
                        if (finishOnFailure) {
                            activity.finish();
                        }
                    }
                }));
    }

    /**
     * Once disposed, the CompositeDisposable disposes anything added later at once, so this helper
     * cannot run another recharge afterwards.
     */
    public void dispose() {
        disposables.dispose();
    }

    public interface RechargeCallback {
        void onSuccess();
    }
}
