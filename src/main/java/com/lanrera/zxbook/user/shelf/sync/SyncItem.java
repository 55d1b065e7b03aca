package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.HashSet;

/**
 * A row of the sync list. allBooks, shared by the rows of one load, holds the books kept in the
 * cloud; at most SYNC_LIMIT books can be.
 */
public class SyncItem implements ListItem {
    public static final int SYNC_LIMIT = 3;
    public LocalBook localBook;
    public HashSet<LocalBook> allBooks;
    public boolean checked;

    SyncItem() {
    }

    public SyncItem(LocalBook localBook, HashSet<LocalBook> allBooks) {
        this.localBook = localBook;
        this.allBooks = allBooks;
        if (localBook.syncBook != null) {
            allBooks.add(localBook);
        }
    }

    public boolean isSynced() {
        return allBooks != null && allBooks.contains(localBook);
    }

    public boolean isLimitReached() {
        return !isSynced() && allBooks != null && allBooks.size() >= SYNC_LIMIT;
    }

    public boolean needsMoreTips() {
        return allBooks != null && allBooks.size() >= SYNC_LIMIT;
    }

    /** Counted as synced from the tap on, until resetSync. */
    public void startSync() {
        allBooks.add(localBook);
    }

    public void resetSync() {
        allBooks.remove(localBook);
    }
}
