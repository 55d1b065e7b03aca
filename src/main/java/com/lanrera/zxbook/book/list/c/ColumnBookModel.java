package com.lanrera.zxbook.book.list.c;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of grid cells; compact rows load their cells' images smaller.
 */
public class ColumnBookModel implements ListItem {
    public List<GridItem> items = new ArrayList<>();
    public boolean compact;
    public ItemStat stat;
}
