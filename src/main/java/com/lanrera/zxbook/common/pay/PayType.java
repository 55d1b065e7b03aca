/*
 * Lists the payment channels, each paired with its channel name string. It also resolves a name
 * back to a channel and answers which channels the build flags allow.
 */
package com.lanrera.zxbook.common.pay;

import com.lanrera.zxbook.common.BuildFlags;

public enum PayType {

    WX("wxpay"),
    ALI("alipay"),
    HW("huawei_pay"),
    VIVO("vivo_pay");

    String channelName;

    PayType(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Matching is exact and case-sensitive, for example "alipay" gives ALI. A null name throws
     * NullPointerException from the String switch.
     */
    public static PayType fromChannelName(String channelName) {
        switch (channelName) {
            case "wxpay":
                return WX;
            case "alipay":
                return ALI;
            case "huawei_pay":
                return HW;
            case "vivo_pay":
                return VIVO;
        }

        // unknown channel names fall back to the build's default
        if (isWxDefault()) {
            return WX;
        }
        return ALI;

    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * WX is the default only when neither aliPayDefault nor payRestricted is set. If payRestricted
     * is true, an unknown name resolves to ALI.
     */
    public static boolean isWxDefault() {
        return !BuildFlags.aliPayDefault && !BuildFlags.payRestricted;
    }

    public static boolean isHuaweiAvailable() {
        return !BuildFlags.payRestricted;
    }

    public static boolean isVivoAvailable() {
        return !BuildFlags.payRestricted;
    }
}
