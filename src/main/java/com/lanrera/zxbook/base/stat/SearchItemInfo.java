package com.lanrera.zxbook.base.stat;

import java.io.Serializable;

/**
 * The search result a page was opened from: its list statistics, book id, name and position.
 */
public class SearchItemInfo implements Serializable {
    public final ListStat listStat;
    public final long bookId;
    public final String name;
    public final int position;

    public SearchItemInfo(ListStat listStat, long bookId, String name, int position) {
        this.listStat = listStat;
        this.bookId = bookId;
        this.name = name;
        this.position = position;
    }
}
