package com.lanrera.zxbook.book.search.items;

/**
 * A suggested author; a tap lists the author's books.
 */
public class SearchAuthorSuggestItem extends HighlightSearchItem {
    public String name;
    public long id;
}
