package com.lanrera.zxbook.user.recharge;

import com.lanrera.network.ServiceBean;

/**
 * A recharge order: queryContent is the order handed to the pay channel; the other fields are the
 * WeChat pay request.
 */
@ServiceBean
public class OrderBean {
    public String queryContent;
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String packageX;
    public String sign;
}
