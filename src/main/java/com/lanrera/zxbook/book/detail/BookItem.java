/*
 * Holds one book shown in a detail-page list: cover URL, id, name, optional subtitle and its
 * ListStat. All are public fields, and the class is exposed as a ListItem.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;

public class BookItem implements ListItem {
    public String coverUrl;
    public long bookId;
    public String name;
    public String subtitle;
    public ListStat stat;

    public BookItem(String coverUrl, long bookId, String name, String subtitle, ListStat stat) {
        this.coverUrl = coverUrl;
        this.bookId = bookId;
        this.name = name;
        this.subtitle = subtitle;
        this.stat = stat;
    }

    /**
     * Leaves subtitle null.
     */
    public BookItem(String coverUrl, long bookId, String name, ListStat stat) {
        this.coverUrl = coverUrl;
        this.bookId = bookId;
        this.name = name;
        this.stat = stat;
    }
}
