package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One line of a coin bill: title, amount and time (ms).
 */
public class RechargeBillItem implements ListItem {
    public final String title;
    public final String amount;
    public final long time;

    public RechargeBillItem(String title, String amount, long time) {
        this.title = title;
        this.amount = amount;
        this.time = time;
    }
}
