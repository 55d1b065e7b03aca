package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

/**
 * One purchase order of a book: what was bought, what it cost and when.
 */
@ServiceBean
public class PurchasedBookDetailBean {
    public String title;
    public String amountVo;
    public long time;
}
