package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A tab of the rank list: a channel page or a rank.
 */
public class RankTitle implements ListItem {
    public String title;
    public long id;
    public boolean isChannel;
    public boolean selected;

    public RankTitle(String title, long id, boolean isChannel) {
        this.title = title;
        this.id = id;
        this.isChannel = isChannel;
    }
}
