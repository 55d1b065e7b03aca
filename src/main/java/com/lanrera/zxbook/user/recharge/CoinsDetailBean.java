package com.lanrera.zxbook.user.recharge;

import com.lanrera.network.ServiceBean;

/**
 * One source of the user's coins (bought, gifted ...).
 */
@ServiceBean
public class CoinsDetailBean {
    public int amount;
    public String source;
    public String tip;
    public String style;
}
