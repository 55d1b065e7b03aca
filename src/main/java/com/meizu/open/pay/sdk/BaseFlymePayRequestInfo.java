/*
 * Pay request for the order-show page that adds no extra init data. instanceFlymePayRequestInfo
 * wraps a PayHybridResultListener in an anonymous subclass, so each pay result is forwarded
 * together with this request's order string.
 */
package com.meizu.open.pay.sdk;

import android.content.Context;
import android.util.Pair;

import com.meizu.open.pay.platform.OpenPayListener;

import java.util.List;

public abstract class BaseFlymePayRequestInfo extends PayRequestInfo implements OpenPayListener {

    public BaseFlymePayRequestInfo(String orderInfo, String token, String preSelectedCoupon,
            String pkgName, boolean couponDisable) {
        super(orderInfo, token, preSelectedCoupon, pkgName, couponDisable);
    }

    @Override
    public String getInitUrl() {
        return "orderShow/index.html";
    }

    @Override
    public List<Pair<String, String>> getExtInitData(Context context) {
        // Returning null is accepted, because getInitDataStr skips the extra fields when the list
        // is null.
        return null;
    }

    public static PayRequestInfo instanceFlymePayRequestInfo(String orderInfo, String token,
            String preSelectedCoupon, String pkgName, boolean couponDisable,
            final PayHybridResultListener listener) {
        return new BaseFlymePayRequestInfo(orderInfo, token, preSelectedCoupon, pkgName,
                couponDisable) {
            @Override
            public void onPayResult(int code, String msg) {
                // The orderId argument receives mOrderInfo, the raw order string the request was
                // built with.
                listener.onPayResult(code, mOrderInfo, msg);
            }
        };
    }
}
