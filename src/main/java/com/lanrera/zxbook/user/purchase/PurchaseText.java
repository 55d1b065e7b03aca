package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

/**
 * The note shown on the purchase bar.
 */
@ServiceBean
public class PurchaseText {
    public String title;
    public String content;
}
