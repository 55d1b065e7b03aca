package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;

/**
 * A hot search word or a suggestion; type is "book" or "author" for suggestions.
 */
@ServiceBean
public class HotwordBean {
    public String keyword;
    public String subtitle;
    public String type;
    public long bookId;
}
