/*
 * Plain list item for one purchased book: id, author, title, cover URL and purchased chapter
 * count, plus stat info attached after construction.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;

public class PurchasedBookItem2 implements ListItem {
    /**
     * The constructor leaves this null; the caller sets it afterwards.
     */
    public ListStat statInfo;
    public long bookId;
    public String author;
    public String title;
    public String coverUrl;
    public Integer purchasedChapterSize;

    public PurchasedBookItem2(long bookId,  String author, String title, String coverUrl, Integer purchasedChapterSize) {
        this.bookId = bookId;
        this.author = author;
        this.title = title;
        this.coverUrl = coverUrl;
        this.purchasedChapterSize = purchasedChapterSize;
    }
}
