package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A pay channel shown as a check box on the plan pages; wraps its RechargeItem.
 */
public class RechargeSimpleItem implements ListItem {
    public final RechargeItem item;

    public RechargeSimpleItem(RechargeItem item) {
        this.item = item;
    }
}
