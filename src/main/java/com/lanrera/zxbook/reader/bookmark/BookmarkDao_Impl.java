/*
 * Maps BookmarkRecord objects to rows of bookmark_record through Room's statement adapters and
 * hand-built queries. The constructor builds three adapters that share bindColumns, so insert and
 * update fill the same slots 2 to 12 and differ only in how _id is handled. Each write method
 * wraps its adapter call in a transaction that commits only if the call returns normally. Each
 * read acquires a pooled RoomSQLiteQuery, binds its arguments and hands it to query, which turns
 * cursor rows into records and then closes the cursor and releases the statement. A null path is
 * written and searched as "", so a lookup with a null path finds the records saved without one.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written Room implementation of BookmarkDao. progressText is stored in column progress.
 */
public class BookmarkDao_Impl implements BookmarkDao {
    /**
     * The eleven columns after _id, in binding order (slots 2 to 12). Both the insert and the
     * update text are built from this string, so a column added here also needs a bind at the
     * matching slot in bindColumns and one more "?" in the insert's value list.
     */
    private static final String COLUMNS = "`uid`,`bookId`,`path`,`chapterId`,`paragraphIndex`,`elementIndex`,`charIndex`,"
            + "`saveTime`,`markText`,`progress`,`chapterName`";
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BookmarkRecord> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookmarkRecord> __deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookmarkRecord> __updateAdapter;

    public BookmarkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<BookmarkRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL instead of 0 for _id, so a record whose id is still 0
                // is not stored under key 0, while a record with a nonzero id replaces the row
                // that has that id.
                return "INSERT OR REPLACE INTO `bookmark_record`(`_id`," + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
            }
        };
        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bookmark_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(__db) {
            @Override
            public String createQuery() {
                // The replace turns each "`name`," into "`name` = ?," and the appended " = ?"
                // completes the last column, so the SET list has twelve slots (_id plus the eleven
                // columns) and the WHERE key is slot 13.
                return "UPDATE OR ABORT `bookmark_record` SET `_id` = ?," + COLUMNS.replace("`,", "` = ?,") + " = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
                // The same id is bound as the new _id and as the row to match, so an update never
                // moves a record to another key.
                stmt.bindLong(13, value.id);
            }
        };
    }

    /** The NOT NULL text columns get "" for a null field. */
    private static void bindColumns(SupportSQLiteStatement stmt, BookmarkRecord value) {
        // Numbering starts at 2 because slot 1 is _id in both statements; progressText goes into
        // slot 11, the progress column.
        stmt.bindLong(2, value.uid);
        stmt.bindLong(3, value.bookId);
        stmt.bindString(4, value.path == null ? "" : value.path);
        stmt.bindLong(5, value.chapterId);
        stmt.bindLong(6, value.paragraphIndex);
        stmt.bindLong(7, value.elementIndex);
        stmt.bindLong(8, value.charIndex);
        stmt.bindLong(9, value.saveTime);
        stmt.bindString(10, value.markText == null ? "" : value.markText);
        stmt.bindString(11, value.progressText == null ? "" : value.progressText);
        stmt.bindString(12, value.chapterName == null ? "" : value.chapterName);
    }

    @Override
    public void insertRecord(BookmarkRecord record) {
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // write back.
            __insertionAdapter.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateRecords(List<BookmarkRecord> records) {
        __db.beginTransaction();
        try {
            // Every record is updated inside this one transaction, so an exception on any of them
            // rolls back all of them; an empty list commits a transaction that changed nothing.
            __updateAdapter.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteRecord(BookmarkRecord target) {
        __db.beginTransaction();
        try {
            __deletionAdapter.handle(target);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteRecords(List<BookmarkRecord> targets) {
        __db.beginTransaction();
        try {
            // As in updateRecords, a failure on any target undoes the whole batch.
            __deletionAdapter.handleMultiple(targets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BookmarkRecord> findByBook(long uid, long bookId, String path) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ? ORDER BY saveTime DESC", 3);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        bindPath(statement, 3, path);
        return query(statement);
    }

    @Override
    public BookmarkRecord findRecord(long uid, long bookId, String path, long chapterId, long paragraphIndex, long elementIndex, long charIndex) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ? "
                + " AND chapterId = ? AND paragraphIndex = ? AND elementIndex = ? AND charIndex = ? LIMIT 1", 7);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        bindPath(statement, 3, path);
        statement.bindLong(4, chapterId);
        statement.bindLong(5, paragraphIndex);
        statement.bindLong(6, elementIndex);
        statement.bindLong(7, charIndex);
        List<BookmarkRecord> list = query(statement);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<BookmarkRecord> findAllByUid(long uid) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_record WHERE uid = ?", 1);
        statement.bindLong(1, uid);
        return query(statement);
    }

    private static void bindPath(RoomSQLiteQuery statement, int index, String path) {
        // "" matches how bindColumns stores a null path, so a null argument still finds those
        // rows.
        if (path == null) {
            statement.bindString(index, "");
        } else {
            statement.bindString(index, path);
        }
    }

    private List<BookmarkRecord> query(RoomSQLiteQuery statement) {
        Cursor cursor = __db.query(statement);
        try {
            // Indexes are resolved by name once before the loop; getColumnIndexOrThrow throws if
            // the result lacks a column, and the finally block still closes the cursor and
            // releases the statement.
            int id = cursor.getColumnIndexOrThrow("_id");
            int uid = cursor.getColumnIndexOrThrow("uid");
            int bookId = cursor.getColumnIndexOrThrow("bookId");
            int path = cursor.getColumnIndexOrThrow("path");
            int chapterId = cursor.getColumnIndexOrThrow("chapterId");
            int paragraphIndex = cursor.getColumnIndexOrThrow("paragraphIndex");
            int elementIndex = cursor.getColumnIndexOrThrow("elementIndex");
            int charIndex = cursor.getColumnIndexOrThrow("charIndex");
            int saveTime = cursor.getColumnIndexOrThrow("saveTime");
            int markText = cursor.getColumnIndexOrThrow("markText");
            int progress = cursor.getColumnIndexOrThrow("progress");
            int chapterName = cursor.getColumnIndexOrThrow("chapterName");
            List<BookmarkRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                BookmarkRecord item = new BookmarkRecord();
                item.id = cursor.getLong(id);
                item.uid = cursor.getLong(uid);
                item.bookId = cursor.getLong(bookId);
                item.path = cursor.getString(path);
                item.chapterId = cursor.getLong(chapterId);
                // paragraphIndex, elementIndex and charIndex are read as int although they are
                // bound as long when written.
                item.paragraphIndex = cursor.getInt(paragraphIndex);
                item.elementIndex = cursor.getInt(elementIndex);
                item.charIndex = cursor.getInt(charIndex);
                item.saveTime = cursor.getLong(saveTime);
                item.markText = cursor.getString(markText);
                item.progressText = cursor.getString(progress);
                item.chapterName = cursor.getString(chapterName);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            // The statement goes back to Room's pool here, so a caller must not use it after query
            // returns or throws.
            statement.release();
        }
    }
}
