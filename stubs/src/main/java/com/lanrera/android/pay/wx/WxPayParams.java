// Stand-in for the maker's pay library: a WeChat pay request.
package com.lanrera.android.pay.wx;

import com.lanrera.android.pay.PayParams;

public class WxPayParams implements PayParams {
    public final String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;

    public WxPayParams(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                       String packageValue, String sign, String extData) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.packageValue = packageValue;
        this.sign = sign;
        this.extData = extData;
    }
}
