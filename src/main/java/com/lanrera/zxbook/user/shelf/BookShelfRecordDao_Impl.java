/*
 * Maps BookShelfRecord objects to and from book_shelf_record. The constructor builds three
 * statement adapters that share one column list and one binder. Each list-taking write runs its
 * whole batch inside a transaction, and the varargs forms pass through to them. The two queries
 * build IN clauses with one placeholder per array element and then hand the statement to one
 * cursor reader, which turns the rows into records with the newest addTime first.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hand-written Room implementation of BookShelfRecordDao. Every write runs in one transaction.
 */
public class BookShelfRecordDao_Impl implements BookShelfRecordDao {
    /**
     * This order must match the indexes in bindColumns (2 to 18) and the SET text built from it. A
     * new column needs an edit in all three places plus one more placeholder in the insert VALUES.
     */
    private static final String COLUMNS = "`uid`,`bookId`,`bookName`,`lastUpdateChapter`,`auth`,`path`,`image`,`bookType`,"
            + "`status`,`addTime`,`chapterId`,`paragraphIndex`,`wordIndex`,`charIndex`,`folderName`,`updateChapters`,`bookMark`";
    private final RoomDatabase __db;
    /**
     * The adapters keep their compiled statement and reuse it across calls.
     */
    private final EntityInsertionAdapter<BookShelfRecord> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookShelfRecord> __deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookShelfRecord> __updateAdapter;

    public BookShelfRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE replaces a row whose _id already exists instead of failing. It has 18
        // placeholders: one for _id and 17 for COLUMNS.
        this.__insertionAdapter = new EntityInsertionAdapter<BookShelfRecord>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is bound as NULL, so a new record gets a fresh _id.
                return "INSERT OR REPLACE INTO `book_shelf_record`(`_id`," + COLUMNS
                        + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
                // Index 1 is _id; bindColumns fills the rest.
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
            }
        };
        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only by _id. A record read from the table carries its id, but
                // one built by a constructor has id 0 and matches no row.
                return "DELETE FROM `book_shelf_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(__db) {
            @Override
            public String createQuery() {
                // The replace turns "`uid`,`bookId`,…" into "`uid` = ?,`bookId` = ?,…", and the
                // trailing " = ?" completes `bookMark`, which has no comma after it. This gives 18
                // SET placeholders, and the WHERE is the 19th. OR ABORT stops the statement on a
                // constraint violation.
                return "UPDATE OR ABORT `book_shelf_record` SET `_id` = ?," + COLUMNS.replace("`,", "` = ?,")
                        + " = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
                // The WHERE uses the same id that was set at index 1, so _id itself never changes.
                stmt.bindLong(19, value.id);
            }
        };
    }

    /** Binds the 17 columns after _id, at indexes 2 to 18. */
    private static void bindColumns(SupportSQLiteStatement stmt, BookShelfRecord value) {
        stmt.bindLong(2, value.uid);
        stmt.bindLong(3, value.bookId);
        bindString(stmt, 4, value.bookName);
        stmt.bindLong(5, value.lastUpdateChapter);
        bindString(stmt, 6, value.auth);
        // bindString is used so that a null path read back from a row binds as NULL.
        bindString(stmt, 7, value.path);
        bindString(stmt, 8, value.image);
        stmt.bindLong(9, value.bookType);
        stmt.bindLong(10, value.status);
        stmt.bindLong(11, value.addTime);
        stmt.bindLong(12, value.chapterId);
        stmt.bindLong(13, value.paragraphIndex);
        stmt.bindLong(14, value.wordIndex);
        stmt.bindLong(15, value.charIndex);
        bindString(stmt, 16, value.folderName);
        stmt.bindLong(17, value.updateChapters);
        bindString(stmt, 18, value.bookMark);
    }

    /**
     * The platform's bindString rejects null, so null strings go through bindNull instead.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insert(BookShelfRecord... records) {
        insert(Arrays.asList(records));
    }

    @Override
    public void insert(List<BookShelfRecord> records) {
        // endTransaction runs in finally. Without setTransactionSuccessful, an exception on any
        // record rolls back the whole batch.
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(BookShelfRecord... records) {
        update(Arrays.asList(records));
    }

    @Override
    public void update(List<BookShelfRecord> records) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per record. A record with no matching _id
            // changes nothing, and the changed-row count is ignored.
            __updateAdapter.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(BookShelfRecord... records) {
        delete(Arrays.asList(records));
    }

    @Override
    public void delete(List<BookShelfRecord> records) {
        __db.beginTransaction();
        try {
            __deletionAdapter.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BookShelfRecord> queryByStatusAndType(long uid, int[] status, int[] bookType) {
        // For status {1,2} and bookType {0} this builds "status in (?,?) AND bookType in (?) AND
        // uid = ?" with four bound values. An empty array gives "in ()", which SQLite accepts and
        // which matches no row. The arrays must be non-null because .length is read.
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM book_shelf_record WHERE status in (");
        StringUtil.appendPlaceholders(sql, status.length);
        sql.append(") AND bookType in (");
        StringUtil.appendPlaceholders(sql, bookType.length);
        sql.append(") AND uid = ? ORDER BY addTime DESC");
        // The argument count must equal the number of placeholders: both arrays plus one for uid.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), status.length + bookType.length + 1);
        int index = 1;
        for (int value : status) {
            statement.bindLong(index++, value);
        }
        for (int value : bookType) {
            statement.bindLong(index++, value);
        }
        // uid is bound last because its placeholder comes last in the text.
        statement.bindLong(index, uid);
        return query(statement);
    }

    @Override
    public List<BookShelfRecord> queryByBookAndPaths(long uid, long bookId, String[] paths, int[] status) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM book_shelf_record WHERE bookId = ? AND path in (");
        StringUtil.appendPlaceholders(sql, paths.length);
        sql.append(") AND status in (");
        StringUtil.appendPlaceholders(sql, status.length);
        sql.append(") AND uid = ? ORDER BY addTime DESC");
        // The +2 covers bookId before the paths and uid at the end.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), paths.length + status.length + 2);
        int index = 1;
        statement.bindLong(index++, bookId);
        for (String path : paths) {
            // A null path binds NULL, and "path in (NULL)" never matches a row, since comparing
            // with NULL is unknown.
            if (path == null) {
                statement.bindNull(index++);
            } else {
                statement.bindString(index++, path);
            }
        }
        for (int value : status) {
            statement.bindLong(index++, value);
        }
        statement.bindLong(index, uid);
        return query(statement);
    }

    /**
     * Looks up each column index once, then copies every row into a new record. The finally closes
     * the cursor and releases the statement back to Room's pool, so the statement must not be used
     * after this returns.
     */
    private List<BookShelfRecord> query(RoomSQLiteQuery statement) {
        Cursor cursor = __db.query(statement);
        try {
            int id = cursor.getColumnIndexOrThrow("_id");
            int uid = cursor.getColumnIndexOrThrow("uid");
            int bookId = cursor.getColumnIndexOrThrow("bookId");
            int bookName = cursor.getColumnIndexOrThrow("bookName");
            int lastUpdateChapter = cursor.getColumnIndexOrThrow("lastUpdateChapter");
            int auth = cursor.getColumnIndexOrThrow("auth");
            int path = cursor.getColumnIndexOrThrow("path");
            int image = cursor.getColumnIndexOrThrow("image");
            int bookType = cursor.getColumnIndexOrThrow("bookType");
            int status = cursor.getColumnIndexOrThrow("status");
            int addTime = cursor.getColumnIndexOrThrow("addTime");
            int chapterId = cursor.getColumnIndexOrThrow("chapterId");
            int paragraphIndex = cursor.getColumnIndexOrThrow("paragraphIndex");
            int wordIndex = cursor.getColumnIndexOrThrow("wordIndex");
            int charIndex = cursor.getColumnIndexOrThrow("charIndex");
            int folderName = cursor.getColumnIndexOrThrow("folderName");
            int updateChapters = cursor.getColumnIndexOrThrow("updateChapters");
            int bookMark = cursor.getColumnIndexOrThrow("bookMark");
            List<BookShelfRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                BookShelfRecord item = new BookShelfRecord();
                item.id = cursor.getLong(id);
                item.uid = cursor.getLong(uid);
                item.bookId = cursor.getLong(bookId);
                item.bookName = cursor.getString(bookName);
                item.lastUpdateChapter = cursor.getInt(lastUpdateChapter);
                item.auth = cursor.getString(auth);
                // The stored column value replaces the "" default from the field initialiser.
                item.path = cursor.getString(path);
                item.image = cursor.getString(image);
                item.bookType = cursor.getInt(bookType);
                item.status = cursor.getInt(status);
                item.addTime = cursor.getLong(addTime);
                item.chapterId = cursor.getLong(chapterId);
                item.paragraphIndex = cursor.getInt(paragraphIndex);
                item.wordIndex = cursor.getInt(wordIndex);
                item.charIndex = cursor.getInt(charIndex);
                item.folderName = cursor.getString(folderName);
                item.updateChapters = cursor.getInt(updateChapters);
                item.bookMark = cursor.getString(bookMark);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
