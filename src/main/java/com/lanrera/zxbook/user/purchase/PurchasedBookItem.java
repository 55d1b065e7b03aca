/*
 * Plain row model for one purchase record, holding the title, amount and time text that
 * PurchasedBookViewHolder2 shows.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.base.arch.ListItem;

public class PurchasedBookItem implements ListItem {
    public String title;
    public String amount;
    /**
     * Timestamp as a string, later formatted by DateUtils.stampToDate.
     */
    public String time;

    public PurchasedBookItem(String title, String amount, String time) {
        this.title = title;
        this.amount = amount;
        this.time = time;
    }
}
