package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

/**
 * The outcome of a purchase: success, the price the server charged and the coins left.
 */
@ServiceBean
public class PurchaseResult {
    public boolean success;
    public int serverPrice;
    public int remainingCredits;
}
