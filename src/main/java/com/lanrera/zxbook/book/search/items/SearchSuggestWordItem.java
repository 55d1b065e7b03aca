package com.lanrera.zxbook.book.search.items;

/**
 * A suggested search word; a tap searches it.
 */
public class SearchSuggestWordItem extends HighlightSearchItem {
}
