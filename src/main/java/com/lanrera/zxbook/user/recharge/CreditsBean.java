package com.lanrera.zxbook.user.recharge;

import com.lanrera.network.ServiceBean;

/**
 * The coins of a user: all of them, those expiring soon, bought ones and gifted ones.
 */
@ServiceBean
public class CreditsBean {
    public int totalAmount;
    public int expireSoonAmount;
    public int creditsAmount;
    public int creditsGiftAmount;

    public CreditsBean(int totalAmount, int expireSoonAmount, int creditsAmount, int creditsGiftAmount) {
        this.totalAmount = totalAmount;
        this.expireSoonAmount = expireSoonAmount;
        this.creditsAmount = creditsAmount;
        this.creditsGiftAmount = creditsGiftAmount;
    }
}
