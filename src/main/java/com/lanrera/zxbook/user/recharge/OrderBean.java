package com.lanrera.zxbook.user.recharge;

import com.lanrera.network.ServiceBean;

/**
 * A recharge order: queryContent is the order handed to the pay channel (for WeChat the JSON form of
 * WXQueryBean, the WeChat pay request).
 */
@ServiceBean
public class OrderBean {
    public String queryContent;

    @ServiceBean
    public static class WXQueryBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String packageX;
        public String sign;
    }
}
