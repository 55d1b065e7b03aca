package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.list.Book;

/**
 * A book of a rank list: its place (popularity), mark, category and read count besides the book.
 */
public class RankingBook extends Book {
    public ItemStat stat;
    public String mark;
    public String popularity;
    public String category;
    public String readCount;
}
