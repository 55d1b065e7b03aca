package com.lanrera.zxbook.reader.purchase;

import com.lanrera.network.ServiceBean;

/**
 * The coin reward video on the purchase bar: whether it is on, how many a day, and the coins one
 * video gives with the days they stay valid.
 */
@ServiceBean
public class CoinRewardVideoConfig {
    public boolean valid;
    public int rate;
    public int credits;
    public int expireDays;
}
