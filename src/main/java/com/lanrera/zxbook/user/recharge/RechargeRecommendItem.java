package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A book recommended on the recharge success page, opened by its router link.
 */
public class RechargeRecommendItem implements ListItem {
    public String name;
    public String coverUrl;
    public String bookMark;
    public String link;
}
