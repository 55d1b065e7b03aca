package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

/**
 * A purchase coupon: worth amount coins on a purchase of at least `chapters` chapters, offered to
 * users whose balance lies in [start, end].
 */
@ServiceBean
public class CouponsBean {
    public long id;
    public int amount;
    public int chapters;
    public int start;
    public int end;
}
