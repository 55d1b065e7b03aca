package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One source of the user's coins on the balance page.
 */
public class CoinDetailItem implements ListItem {
    public final int amount;
    public final String source;
    public final String tip;
    public final String style;

    public CoinDetailItem(int amount, String source, String tip, String style) {
        this.amount = amount;
        this.source = source;
        this.tip = tip;
        this.style = style;
    }
}
