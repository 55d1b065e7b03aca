package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;

/**
 * An entry link of a book store category page.
 */
public class EntryItem implements ListItem {
    public String title;
    public String linkUrl;
    public ListStat stat;

    public EntryItem(String title, String linkUrl) {
        this.title = title;
        this.linkUrl = linkUrl;
    }
}
