package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A plain suggestion: text shown as is, keyword searched when tapped.
 */
public class SuggestItem implements ListItem {
    public String text;
    public String keyword;
}
