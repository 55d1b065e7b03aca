package com.lanrera.zxbook.book.list;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A book as list rows show it: cover, name, author, tag and the link a tap opens.
 */
public class Book implements ListItem {
    public long bookId;
    public String name;
    public String author;
    public String desc;
    public String imageUrl;
    public String tag;
    public String link;
}
