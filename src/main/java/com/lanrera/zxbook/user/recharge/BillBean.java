package com.lanrera.zxbook.user.recharge;

import com.lanrera.network.ServiceBean;

/**
 * One line of a coin bill (recharge, spending or expiry).
 */
@ServiceBean
public class BillBean {
    public String title;
    public String amount;
    public long time;
}
