package com.lanrera.zxbook.book.search.items;

/**
 * A suggested author whose name only contains the typed word (the exact match is
 * SearchAuthorSuggestItem).
 */
public class SearchSuggestAuthorItem extends SearchAuthorSuggestItem {
}
