package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.List;

/**
 * The past search words, newest first, shown as one row of chips.
 */
public class SearchHistoryItem implements ListItem {
    public final List<String> keywords;

    public SearchHistoryItem(List<String> keywords) {
        this.keywords = keywords;
    }
}
