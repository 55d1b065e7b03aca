/*
 * Holds one book of a rank list as public fields, all filled in by the constructor, so it can be
 * shown as a list item.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A book of a rank list.
 */
public class BookRankItem implements ListItem {
    public long bookId;
    public String author;
    public String name;
    public String desc;
    public String coverUrl;

    public BookRankItem(long bookId, String author, String name, String desc, String coverUrl) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.desc = desc;
        this.coverUrl = coverUrl;
    }
}
