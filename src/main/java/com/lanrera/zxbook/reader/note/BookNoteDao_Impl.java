/*
 * Implements the note DAO over a RoomDatabase with hand-built SQL. Each write goes through one of
 * three statement adapters that bind a BookNoteModel by position, and each runs in its own
 * transaction. The read binds the three filter values and copies every cursor row into a new
 * model. COLUMNS sets the shared order: the SQL text, bindColumns and the cursor copy all assume
 * _id first and then COLUMNS in sequence. A column added to one of the three must therefore be
 * added to all of them.
 */
package com.lanrera.zxbook.reader.note;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written Room implementation of BookNoteDao.
 */
public class BookNoteDao_Impl implements BookNoteDao {
    /**
     * Every column but _id, in the order bindColumns binds them. The entry at position p goes to
     * statement index p + 2, and findByBook reads it through i[p]. delete is a SQL keyword, so
     * each statement quotes the names in backticks.
     */
    private static final String[] COLUMNS = {"uid", "bookId", "bookPath", "chapterName", "progress", "text", "note", "secret",
            "delete", "mark", "createTime", "modifyTime", "startChapterId", "startParagraphIndex", "startElementIndex",
            "startCharIndex", "endChapterId", "endParagraphIndex", "endElementIndex", "endCharIndex", "alignChapterId",
            "alignParagraphIndex", "alignElementIndex", "alignCharIndex"};
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BookNoteModel> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookNoteModel> __deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<BookNoteModel> __updateAdapter;

    public BookNoteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<BookNoteModel>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a model that was never saved gets a new
                // _id from SQLite, while a saved one replaces its own row. The loop then adds one
                // placeholder per column, 25 placeholders in all.
                StringBuilder values = new StringBuilder("nullif(?, 0)");
                for (int i = 0; i < COLUMNS.length; i++) {
                    values.append(",?");
                }
                return "INSERT OR REPLACE INTO `book_note`(`_id`,`" + android.text.TextUtils.join("`,`", COLUMNS) + "`) VALUES (" + values + ")";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
            }
        };
        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `book_note` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(__db) {
            @Override
            public String createQuery() {
                // Builds SET `_id` = ?,`uid` = ?, … ,`alignCharIndex` = ? and then the key filter.
                // That is 25 placeholders to set plus one in the WHERE clause.
                return "UPDATE OR ABORT `book_note` SET `_id` = ?,`" + android.text.TextUtils.join("` = ?,`", COLUMNS) + "` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                stmt.bindLong(1, value.id);
                bindColumns(stmt, value);
                // The WHERE placeholder comes after _id and the 24 columns, at index 24 + 2 = 26,
                // so the row is matched by the same id it is set to.
                stmt.bindLong(COLUMNS.length + 2, value.id);
            }
        };
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /** Binds the columns after _id, in the order of COLUMNS, from index 2. */
    private static void bindColumns(SupportSQLiteStatement stmt, BookNoteModel v) {
        stmt.bindLong(2, v.uid);
        stmt.bindLong(3, v.bookId);
        bindString(stmt, 4, v.bookPath);
        bindString(stmt, 5, v.chapterName);
        bindString(stmt, 6, v.progress);
        bindString(stmt, 7, v.text);
        bindString(stmt, 8, v.note);
        stmt.bindLong(9, v.secret ? 1 : 0);
        stmt.bindLong(10, v.delete ? 1 : 0);
        stmt.bindLong(11, v.mark ? 1 : 0);
        stmt.bindLong(12, v.createTime);
        stmt.bindLong(13, v.modifyTime);
        stmt.bindLong(14, v.startChapterId);
        stmt.bindLong(15, v.startParagraphIndex);
        stmt.bindLong(16, v.startElementIndex);
        stmt.bindLong(17, v.startCharIndex);
        stmt.bindLong(18, v.endChapterId);
        stmt.bindLong(19, v.endParagraphIndex);
        stmt.bindLong(20, v.endElementIndex);
        stmt.bindLong(21, v.endCharIndex);
        stmt.bindLong(22, v.alignChapterId);
        stmt.bindLong(23, v.alignParagraphIndex);
        stmt.bindLong(24, v.alignElementIndex);
        stmt.bindLong(25, v.alignCharIndex);
    }

    @Override
    public long insert(BookNoteModel note) {
        // setTransactionSuccessful is reached only when the adapter returns. An exception leaves
        // it unset, and endTransaction in finally then rolls the write back.
        __db.beginTransaction();
        try {
            // This is the SQLite row id of the written row, which NoteManager.addNote stores back
            // into the model.
            long id = __insertionAdapter.insertAndReturnId(note);
            __db.setTransactionSuccessful();
            return id;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(BookNoteModel note) {
        __db.beginTransaction();
        try {
            // handle binds the model and runs the UPDATE once. The count of changed rows is not
            // used, so an id with no row changes nothing and raises no error.
            __updateAdapter.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(BookNoteModel note) {
        __db.beginTransaction();
        try {
            __deletionAdapter.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BookNoteModel> findByBook(long uid, long bookId, String bookPath) {
        // Same SQL as the @Query on the interface, with three positional arguments. release in
        // finally hands the acquired query back.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM book_note WHERE uid = ? AND bookId = ? AND bookPath = ? AND `delete` = 0 "
                + "ORDER BY startChapterId, startParagraphIndex, startElementIndex, startCharIndex", 3);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        // A null path is bound as NULL, and because NULL = NULL is not true in SQL, such a call
        // matches no row. NoteManager passes an empty string instead.
        if (bookPath == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, bookPath);
        }
        Cursor c = __db.query(statement);
        try {
            // Column positions are looked up by name once, before the loop. i[k] holds the cursor
            // index of COLUMNS[k], and a column missing from the result throws.
            int id = c.getColumnIndexOrThrow("_id");
            int[] i = new int[COLUMNS.length];
            for (int k = 0; k < COLUMNS.length; k++) {
                i[k] = c.getColumnIndexOrThrow(COLUMNS[k]);
            }
            List<BookNoteModel> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                BookNoteModel v = new BookNoteModel();
                v.id = c.getLong(id);
                v.uid = c.getLong(i[0]);
                v.bookId = c.getLong(i[1]);
                v.bookPath = c.getString(i[2]);
                v.chapterName = c.getString(i[3]);
                v.progress = c.getString(i[4]);
                v.text = c.getString(i[5]);
                v.note = c.getString(i[6]);
                // bindColumns stores booleans as 0 or 1, so any nonzero value reads back as true.
                v.secret = c.getInt(i[7]) != 0;
                v.delete = c.getInt(i[8]) != 0;
                v.mark = c.getInt(i[9]) != 0;
                v.createTime = c.getLong(i[10]);
                v.modifyTime = c.getLong(i[11]);
                v.startChapterId = c.getLong(i[12]);
                v.startParagraphIndex = c.getInt(i[13]);
                v.startElementIndex = c.getInt(i[14]);
                v.startCharIndex = c.getInt(i[15]);
                v.endChapterId = c.getLong(i[16]);
                v.endParagraphIndex = c.getInt(i[17]);
                v.endElementIndex = c.getInt(i[18]);
                v.endCharIndex = c.getInt(i[19]);
                v.alignChapterId = c.getLong(i[20]);
                v.alignParagraphIndex = c.getInt(i[21]);
                v.alignElementIndex = c.getInt(i[22]);
                v.alignCharIndex = c.getInt(i[23]);
                result.add(v);
            }
            return result;
        } finally {
            c.close();
            statement.release();
        }
    }
}
