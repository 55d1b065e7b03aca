// Stand-in for the maker's pay library: the WeChat pay channel (no WeChat SDK here: unpaid).
package com.lanrera.android.pay.wx;

import com.lanrera.android.pay.PayHandler;

public class WxPayHandler extends PayHandler {
    private static final WxPayHandler INSTANCE = new WxPayHandler();

    public static WxPayHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public String getPayType() {
        return "wxpay";
    }
}
