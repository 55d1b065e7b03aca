package com.lanrera.zxbook.book.search.items;

/**
 * A suggested book; a tap opens its detail page.
 */
public class SearchSuggestBookItem extends HighlightSearchItem {
    public long bookId;
    public String imgUrl;
}
