package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.book.search.items.HighlightSearchItem;
import com.lanrera.zxbook.book.search.items.SearchAuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestBookItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestWordItem;

/**
 * A hot search word or a suggestion; type is "book" or "author" for suggestions.
 */
@ServiceBean
public class HotwordBean {
    public String keyword;
    public String subtitle;
    public String type;
    public long bookId;

    /**
     * The suggestion row of this answer for the typed keyword: a book, an author (the exact name
     * or one containing it) or a word.
     */
    public ListItem getItem(String typed, ListStat listStat, int position) {
        HighlightSearchItem item;
        if ("book".equals(type)) {
            SearchSuggestBookItem book = new SearchSuggestBookItem();
            book.bookId = bookId;
            item = book;
        } else if ("author".equals(type)) {
            SearchAuthorSuggestItem author = keyword.equals(typed) ? new SearchAuthorSuggestItem() : new SearchSuggestAuthorItem();
            author.name = keyword;
            author.id = bookId;
            item = author;
        } else {
            item = new SearchSuggestWordItem();
        }
        item.text = keyword;
        item.keyword = typed;
        item.itemInfo = listStat;
        return item;
    }
}
