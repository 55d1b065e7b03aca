/*
 * Holds the ranked books of one sliding row, plus statistics for the row as a whole.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a sliding row.
 */
public class HorizontalList implements ListItem {
    public ItemStat stat;
    public List<RankBook> books = new ArrayList<>();
}
