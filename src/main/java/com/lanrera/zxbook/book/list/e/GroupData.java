/*
 * A list item holding a group of BookItems and a group stat; books starts as an empty list rather
 * than null.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;

import java.util.ArrayList;
import java.util.List;

public class GroupData implements ListItem {

    public ListStat stat;
    public List<BookItem> books = new ArrayList<>();
}
