/*
 * A purchased book as the server returns it: its id, display data and a purchased chapter count.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

@ServiceBean
public class PurchasedBookBean {
    public long bookId;
    public String name;
    public String author;
    public String coverUrl;
    public int purchasedChapterSize;
}
