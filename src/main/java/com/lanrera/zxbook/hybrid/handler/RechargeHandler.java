/*
 * Lets the web page start a recharge or a direct payment, and open the native recharge plan screen
 * with a coupon. recharge parses a JSON RechargeParam and runs PurchaseManager.recharge. pay
 * chooses PayType.ALI or PayType.WX and calls PayCenter.pay2 on the io scheduler. Both track a
 * recharge_success or recharge_error event through StatTracker2, with the pay type, before
 * answering true or false. Pending subscriptions sit in a CompositeDisposable that onDestroy
 * disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.content.Context;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.pay.PayCenter;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class RechargeHandler extends BaseUrlHandler {
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * A null result from JsonUtil.fromJson answers false immediately, without tracking any event.
     */
    @HandlerMethod
    public void recharge(@Parameter("rechargeParam") String rechargeParam, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        RechargeParam rechargeParam1 = JsonUtil.fromJson(rechargeParam, RechargeParam.class);
        if (rechargeParam1 != null) {
            // Fills mPayType from the channel name returned by getPaymentType() before the object
            // is handed to recharge.
            rechargeParam1.mPayType = PayType.fromChannelName(rechargeParam1.getPaymentType());
            // There is no subscribeOn here, so the recharge stream runs on whatever scheduler
            // PurchaseManager sets up; only the consumers are moved to the main thread.
            disposables.add(PurchaseManager.getInstance().recharge(rechargeParam1)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Boolean>) result -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", String.valueOf(rechargeParam1.getPayType()));
                        StatTracker2.trackEvent("recharge_success", "recharge_webview_welfare_sign", map);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }, (Consumer<Throwable>) throwable -> {
                        Map<String, String> map = new HashMap<>();
                        map.put("error_message", throwable.getMessage());
                        map.put("pay_type", String.valueOf(rechargeParam1.getPayType()));
                        StatTracker2.trackEvent("recharge_error", "recharge_webview_welfare_sign", map);
                        // Both consumers check callback for null, so the page may call this
                        // without a callback.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }));
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Any payTypeName other than PayType.ALI's channel name, null included, selects PayType.WX.
     */
    @HandlerMethod
    public void pay(@Parameter("payType") String payTypeName, @Parameter("queryContent") final String queryContent, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        final PayType payType = PayType.ALI.getChannelName().equals(payTypeName) ? PayType.ALI : PayType.WX;
        // subscribeOn comes after observeOn but still applies to the source, so just and pay2 run
        // on the io scheduler while the consumers run on the main thread.
        disposables.add(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return PayCenter.getInstance().pay2(payType, queryContent);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", String.valueOf(payType.getChannelName()));
                        StatTracker2.trackEvent("recharge_success", "recharge_webview_welfare_sign", map);
                        // True is sent whenever pay2 returns, whatever Boolean it returned; only
                        // an exception leads to false.
                        setResult(callback, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Map<String, String> map = new HashMap<>();
                        map.put("error_message", throwable.getMessage());
                        map.put("pay_type", payType.getChannelName());
                        StatTracker2.trackEvent("recharge_error", "recharge_webview_welfare_sign", map);
                        setResult(callback, false);
                    }
                }));
    }

    /**
     * Null-tolerant wrapper used by pay's consumers.
     */
    private void setResult(HandlerMethodInfo.InvokeWebCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Finishes the hosting activity, then opens RechargePlanActivity with the coupon: as a dialog
     * when type is exactly "dialog", otherwise as the full recharge screen. The literal 8 is
     * passed unchanged in both branches, and nothing is returned to the page.
     */
    @HandlerMethod
    public void useCoupon(@Parameter("type") String type, @Parameter("coupon") String coupon) {
        Logger.d("RechargeHandler", "useCoupon  type = " + type + "\n " + coupon);
        mActivity.finish();
        if ("dialog".equals(type)) {
            RechargePlanActivity.startDialogWithCoupon(mActivity, 8, coupon);
        }else{
            RechargePlanActivity.startRechargeWithCoupon(mActivity, 8, coupon);
        }
    }

    /**
     * Disposes pending recharge and pay chains, so their consumers do not run after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Unlike the other handlers' keys, this one matches the class's own fully qualified name.
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RechargeHandler";
    }
}
