package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * The balance header: all coins and those expiring soon.
 */
public class UserCoinHeaderItem implements ListItem {
    public final int coins;
    public final int expiringCoins;

    public UserCoinHeaderItem(int coins, int expiringCoins) {
        this.coins = coins;
        this.expiringCoins = expiringCoins;
    }
}
