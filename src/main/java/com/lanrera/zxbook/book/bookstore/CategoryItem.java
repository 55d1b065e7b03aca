package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;

/**
 * A category of a book store channel; its link opens the category's books.
 */
public class CategoryItem implements ListItem {
    public long id;
    public long pid;
    public String channel;
    public String name;
    public String imgUrl;
    public String linkUrl;
    public ListStat stat;

    public CategoryItem(long id, long pid, String channel, String name, String imgUrl, String linkUrl) {
        this.id = id;
        this.pid = pid;
        this.channel = channel;
        this.name = name;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
    }
}
