/*
 * Pay request for the external-pay page. It adds one extra init field that describes the calling
 * app, namely its package name and the signing public key from SignUtil, and it forwards each pay
 * result to a PayHybridResultListener together with the order string.
 */
package com.meizu.open.pay.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.meizu.open.pay.sdk.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExtPayRequestInfo extends PayRequestInfo {

    private PayHybridResultListener listener;

    public ExtPayRequestInfo(String orderInfo, String token, String preSelectedCoupon,
            String pkgName, boolean couponDisable, PayHybridResultListener listener) {
        super(orderInfo, token, preSelectedCoupon, pkgName, couponDisable);
        this.listener = listener;
    }

    @Override
    public String getInitUrl() {
        return "outPay/index.html";
    }

    @Override
    public List<Pair<String, String>> getExtInitData(Context context) {
        List<Pair<String, String>> extInitData = new ArrayList<Pair<String, String>>();
        String appPkgInfo = getAppExtInfo(context);
        // The field is skipped when getAppExtInfo failed and returned null.
        if (!TextUtils.isEmpty(appPkgInfo)) {
            extInitData.add(new Pair("_sdk_ext", appPkgInfo));
        }
        return extInitData;
    }

    private String getAppExtInfo(Context context) {
        // Stays null if building the JSON or reading the signature throws, so a failure drops the
        // whole field rather than sending a partial one.
        String extInfo = null;
        try {
            JSONObject extJson = new JSONObject();
            String appPkgName = context.getPackageName();
            extJson.put("app_pkg", appPkgName);
            String sign = SignUtil.getAppSignPublicKey(context, appPkgName);

            extJson.put("app_sign", sign);
            extInfo = extJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extInfo;
    }

    @Override
    public void onPayResult(int code, String msg) {
        listener.onPayResult(code, mOrderInfo, msg);
    }
}
