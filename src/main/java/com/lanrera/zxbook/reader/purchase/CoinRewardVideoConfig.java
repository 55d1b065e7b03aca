package com.lanrera.zxbook.reader.purchase;

import com.lanrera.network.ServiceBean;

/** The coin reward video on the purchase bar: whether it is on and how many a day. */
@ServiceBean
public class CoinRewardVideoConfig {
    public boolean valid;
    public int rate;
}
