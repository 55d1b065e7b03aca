package com.lanrera.zxbook.user.account.model;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * The cash balance row of the user centre: the balance (fen, -1 until known), the least amount
 * that can be withdrawn and the coins of the cash account.
 */
public class BalanceItem implements ListItem {
    public int amount = -1;
    public int withdrawalAmount;
    public int coins;

    public void setWithdrawalInfo(int amount, int withdrawalAmount) {
        this.amount = amount;
        this.withdrawalAmount = withdrawalAmount;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void reset() {
        amount = -1;
        withdrawalAmount = 0;
        coins = 0;
    }

    public boolean isEmpty() {
        return amount < 0;
    }
}
