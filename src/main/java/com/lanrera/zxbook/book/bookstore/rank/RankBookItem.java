package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A book of a rank page: cover, name, author, description, category, status and tag.
 */
public class RankBookItem implements ListItem {
    public String coverUrl;
    public String bookName;
    public String author;
    public String desc;
    public String category;
    public String status;
    public String tag;
}
