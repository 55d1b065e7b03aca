package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A hot search word with its subtitle (how much it is read) and its zero-based rank.
 */
public class HotWordItem implements ListItem {
    public final String word;
    public final String readCount;
    public final int rank;

    public HotWordItem(String word, String readCount, int rank) {
        this.word = word;
        this.readCount = readCount;
        this.rank = rank;
    }
}
