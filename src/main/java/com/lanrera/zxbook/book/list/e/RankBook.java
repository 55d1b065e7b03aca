package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.list.Book;

/**
 * A ranked book of a sliding row: its cover, name and read count.
 */
public class RankBook extends Book {
    public ItemStat stat;
    public String readCount;
}
