package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A basic recharge package: price in fen, coins, gift coins and an optional tip.
 */
public class RechargePackageItem implements ListItem {
    public int price;
    public int credits;
    public int giftCredits;
    public String tip;
}
