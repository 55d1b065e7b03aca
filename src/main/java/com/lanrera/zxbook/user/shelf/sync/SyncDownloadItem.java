/*
 * A list row for one LocalBook, stored in the inherited localBook and allBooks fields.
 */
package com.lanrera.zxbook.user.shelf.sync;

import java.util.HashSet;

/**
 * 同步列表中的Item
 */
public class SyncDownloadItem extends SyncItem {
    public SyncDownloadItem(LocalBook localBook, HashSet<LocalBook> allBooks) {
        super();
        this.localBook = localBook;
        this.allBooks = allBooks;
    }
}
