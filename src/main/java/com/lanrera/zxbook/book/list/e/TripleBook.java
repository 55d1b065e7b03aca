package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

/**
 * Three books of a rank list, one under the other.
 */
public class TripleBook implements ListItem {
    public ItemStat stat;
    public RankingBook first;
    public RankingBook second;
    public RankingBook third;
}
