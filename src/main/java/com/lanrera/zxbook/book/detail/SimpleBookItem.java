/*
 * Book list item without a subtitle; BookItem.subtitle stays null.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.ListStat;

public class SimpleBookItem extends BookItem {
    public SimpleBookItem(String coverUrl, long bookId, String name, ListStat stat) {
        super(coverUrl, bookId, name, stat);
    }
}
