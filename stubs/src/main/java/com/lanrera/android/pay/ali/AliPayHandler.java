// Stand-in for the maker's pay library: the Alipay channel (no Alipay SDK here: unpaid).
package com.lanrera.android.pay.ali;

import com.lanrera.android.pay.PayHandler;

public class AliPayHandler extends PayHandler {
    @Override
    public String getPayType() {
        return "alipay";
    }
}
