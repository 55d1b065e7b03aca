// Stand-in for the maker's pay library: an Alipay order string.
package com.lanrera.android.pay.ali;

import com.lanrera.android.pay.PayParams;

public class AliPayParams implements PayParams {
    public final String orderInfo;

    public AliPayParams(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
