package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A section title of the search page; a deletable one (the history) offers to clear its section.
 */
public class TitleItem implements ListItem {
    public final String title;
    public final boolean highlight;
    public final boolean deletable;

    public TitleItem(String title, boolean highlight) {
        this(title, highlight, false);
    }

    public TitleItem(String title, boolean highlight, boolean deletable) {
        this.title = title;
        this.highlight = highlight;
        this.deletable = deletable;
    }
}
