/*
 * Wraps a recharge payment as an RxJava Observable source. On subscribe it opens the payment
 * platform's pay flow for the stored order. Through the listener callback it then does one of two
 * things. It either emits the shared PurchaseResult, switched to CHECK and carrying the returned
 * trade number, and completes, or it signals a PurchaseException. A result that is not already in
 * RECHARGE status is refused at subscription.
 */
package com.meizu.media.ebook.model.purchase;

import android.app.Activity;

import com.meizu.account.pay.OutTradeOrderInfo;
import com.meizu.account.pay.PayListener;
import com.meizu.media.ebook.common.enums.OrderStatus;
import com.meizu.open.pay.sdk.MzOpenPayPlatform;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;

public class PaySubscribe implements ObservableOnSubscribe<PurchaseResult>{
    /**
     * Held weakly so that a pending subscription does not keep the Activity alive; get() can
     * return null by the time subscribe runs.
     */
    WeakReference<Activity> activityRef;
    OutTradeOrderInfo orderInfo;
    /**
     * This same object is mutated and then emitted, so callers see its status and outTradeNo
     * change in place.
     */
    PurchaseResult purchaseResult;
    String payExtra;
    public PaySubscribe(Activity activity, OutTradeOrderInfo orderInfo, PurchaseResult purchaseResult, String payExtra) {
        activityRef = new WeakReference<>(activity);
        this.orderInfo = orderInfo;
        this.purchaseResult = purchaseResult;
        this.payExtra = payExtra;
    }

    @Override
    public void subscribe(@NonNull final ObservableEmitter<PurchaseResult> emitter) throws Exception {
        final Activity activity = activityRef.get();
        if(purchaseResult.orderStatus == OrderStatus.RECHARGE){
            MzOpenPayPlatform.openPay(activity, orderInfo, payExtra, new PayListener() {
                @Override
                public void onPayResult(int resultCode, OutTradeOrderInfo outTradeOrderInfo, String errorInfo) {
                    // Codes 0 and 5 both count as paid. Code 2 maps to a fixed error code. Any
                    // other code is passed through as the exception's code, together with the
                    // platform's error text.
                    switch (resultCode) {
                        case 0:
                        case 5:
                            purchaseResult.orderStatus = OrderStatus.CHECK;
                            //已充成功，需要重新校验订单信息
                            purchaseResult.outTradeNo = outTradeOrderInfo.getOutTrade();
                            emitter.onNext(purchaseResult);
                            emitter.onComplete();
                            break;
                        case 2:
                            emitter.onError(new PurchaseException(123123, errorInfo));
                            break;
                        default:
                            emitter.onError(new PurchaseException(resultCode, errorInfo));
                            break;
                    }
                }
            });
        } else {
            // An exception thrown from subscribe reaches the subscriber through onError.
            throw new PurchaseException(0, "参数错误");
        }
    }
}
