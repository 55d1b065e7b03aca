/*
 * Book list item whose constructor requires a subtitle and passes all five values to BookItem.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.ListStat;

public class BookItemWithSubtitle extends BookItem {
    public BookItemWithSubtitle(String coverUrl, long bookId, String name, String subtitle, ListStat stat) {
        super(coverUrl, bookId, name, subtitle, stat);
    }
}
