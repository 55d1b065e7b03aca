/*
 * Stores one update-notification row per user and book through DBFlow, and every static query here
 * filters by userId. Rows are keyed by the userId and bookId pair, so a user has at most one row
 * per book. Callers can read all of a user's rows, only those with isChecked false, or a single
 * row, and removeAll deletes all of that user's rows.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class BookUpdateNotification extends BaseModel {
    public long userId;
    public long bookId;
    public boolean isChecked;

    public static void removeAll(long userId) {
        new Delete().from(BookUpdateNotification.class)
                .where(BookUpdateNotification_Table.user_id.eq(userId)).execute();
    }

    public static List<BookUpdateNotification> getBookStatusList(long userId) {
        return SQLite.select().from(BookUpdateNotification.class)
                .where(BookUpdateNotification_Table.user_id.eq(userId)).queryList();
    }

    public static List<BookUpdateNotification> getUncheckedBookIdList(long userId) {
        return SQLite.select().from(BookUpdateNotification.class)
                .where(BookUpdateNotification_Table.user_id.eq(userId))
                .and(BookUpdateNotification_Table.is_checked.eq(false)).queryList();
    }

    /**
     * querySingle returns null when this user has no row for the book.
     */
    public static BookUpdateNotification getBookStatus(long userId, long bookId) {
        return SQLite.select().from(BookUpdateNotification.class)
                .where(BookUpdateNotification_Table.user_id.eq(userId))
                .and(BookUpdateNotification_Table.book_id.eq(bookId)).querySingle();
    }
}
