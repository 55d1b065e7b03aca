/*
 * Room DAO implementation for reading_record. The constructor builds three statement adapters,
 * each holding its SQL and the code that binds a record's fields to it. Each write method runs its
 * adapter inside a transaction on the shared database. The two queries take a pooled
 * RoomSQLiteQuery, bind the arguments and copy cursor columns by name into new ReadingRecord
 * objects. Cursor and query are always freed in finally.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecordDaoImpl implements ReadingRecordDao {
    /**
     * Shared by every adapter and query, and provides the transactions around writes.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ReadingRecord> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<ReadingRecord> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<ReadingRecord> updateAdapter;

    public ReadingRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ReadingRecord>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds a recordId of 0 as NULL, so SQLite gives the row a new id.
                // With recordId 7, any existing row 7 is replaced instead.
                return "INSERT OR REPLACE INTO `reading_record`(`_id`,`uid`,`bookId`,`path`,`chapterId`,`chapterName`,`paragraphIndex`,`elementIndex`,`charIndex`,`latestChapterIdx`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ReadingRecord value) {
                // Bind indices 1 to 10 follow the column order in the INSERT, so the list and the
                // binds must change together.
                statement.bindLong(1, value.recordId);
                statement.bindLong(2, value.uid);
                statement.bindLong(3, value.bookId);
                // Null strings go through bindNull, so the column receives SQL NULL.
                if (value.path == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.path);
                }
                statement.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.chapterName);
                }
                statement.bindLong(7, value.paragraphIndex);
                statement.bindLong(8, value.elementIndex);
                statement.bindLong(9, value.charIndex);
                statement.bindLong(10, value.latestChapterIdx);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ReadingRecord>(database) {
            @Override
            public String createQuery() {
                // Deletion matches only the primary key; the other fields of the record are
                // ignored.
                return "DELETE FROM `reading_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ReadingRecord value) {
                statement.bindLong(1, value.recordId);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ReadingRecord>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict abort the statement. _id is written back
                // with the same value it is matched on.
                return "UPDATE OR ABORT `reading_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`path` = ?,`chapterId` = ?,`chapterName` = ?,`paragraphIndex` = ?,`elementIndex` = ?,`charIndex` = ?,`latestChapterIdx` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ReadingRecord value) {
                statement.bindLong(1, value.recordId);
                statement.bindLong(2, value.uid);
                statement.bindLong(3, value.bookId);
                if (value.path == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.path);
                }
                statement.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.chapterName);
                }
                statement.bindLong(7, value.paragraphIndex);
                statement.bindLong(8, value.elementIndex);
                statement.bindLong(9, value.charIndex);
                statement.bindLong(10, value.latestChapterIdx);
                // The eleventh parameter is the WHERE key; a record whose id is not in the table
                // updates no row.
                statement.bindLong(11, value.recordId);
            }
        };
    }

    @Override
    public void insert(ReadingRecord record) {
        // Success is marked only after the write returns; an exception skips that, so
        // endTransaction rolls it back.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(ReadingRecord record) {
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<ReadingRecord> list) {
        this.database.beginTransaction();
        try {
            // The whole list is deleted in one transaction, so a failure part-way leaves none of
            // it deleted.
            this.deleteAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(ReadingRecord record) {
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateAll(List<ReadingRecord> list) {
        this.database.beginTransaction();
        try {
            // Like deleteAll, the list is updated all at once or not at all.
            this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public ReadingRecord findRecord(long uid, long bookId, String path) {
        // The argument count 3 matches the three placeholders; release in finally returns the
        // query to the pool.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM reading_record WHERE uid = ? AND bookId = ? AND path = ? LIMIT 1", 3);
        sql.bindLong(1, uid);
        sql.bindLong(2, bookId);
        // A null path binds NULL, and in SQL "path = NULL" is never true, so that call finds no
        // row.
        if (path == null) {
            sql.bindNull(3);
        } else {
            sql.bindString(3, path);
        }

        Cursor cursor = this.database.query(sql);
        try {
            // Column positions are looked up once by name; getColumnIndexOrThrow throws if a
            // column is missing.
            final int recordIdColIndex = cursor.getColumnIndexOrThrow("_id");
            final int userIdColIndex = cursor.getColumnIndexOrThrow("uid");
            final int bookIdColIndex = cursor.getColumnIndexOrThrow("bookId");
            final int pathColIndex = cursor.getColumnIndexOrThrow("path");
            final int chapterIdColIndex = cursor.getColumnIndexOrThrow("chapterId");
            final int chapterNameColIndex = cursor.getColumnIndexOrThrow("chapterName");
            final int paraIndexColIndex = cursor.getColumnIndexOrThrow("paragraphIndex");
            final int elemIndexColIndex = cursor.getColumnIndexOrThrow("elementIndex");
            final int charIndexColIndex = cursor.getColumnIndexOrThrow("charIndex");
            final int inBookIdxColIndex = cursor.getColumnIndexOrThrow("latestChapterIdx");

            ReadingRecord record = null;
            // No matching row leaves record null, which is what the caller gets.
            if (cursor.moveToFirst()) {
                record = new ReadingRecord();
                record.recordId = cursor.getLong(recordIdColIndex);
                record.uid = cursor.getLong(userIdColIndex);
                record.bookId = cursor.getLong(bookIdColIndex);
                // getString returns null for a NULL column, so path can come back null despite its
                // annotation.
                record.path = cursor.getString(pathColIndex);
                record.chapterId = cursor.getLong(chapterIdColIndex);
                record.chapterName = cursor.getString(chapterNameColIndex);
                record.paragraphIndex = cursor.getInt(paraIndexColIndex);
                record.elementIndex = cursor.getInt(elemIndexColIndex);
                record.charIndex = cursor.getInt(charIndexColIndex);
                record.latestChapterIdx = cursor.getLong(inBookIdxColIndex);
            }
            return record;
        } finally {
            // The cursor is closed before the query is released, even when reading throws.
            cursor.close();
            sql.release();
        }

    }

    @Override
    public List<ReadingRecord> findAllByUid(long uid) {
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM reading_record WHERE uid = ?", 1);
        sql.bindLong(1, uid);

        Cursor cursor = this.database.query(sql);
        try {
            final int recordIdColIndex = cursor.getColumnIndexOrThrow("_id");
            final int userIdColIndex = cursor.getColumnIndexOrThrow("uid");
            final int bookIdColIndex = cursor.getColumnIndexOrThrow("bookId");
            final int pathColIndex = cursor.getColumnIndexOrThrow("path");
            final int chapterIdColIndex = cursor.getColumnIndexOrThrow("chapterId");
            final int chapterNameColIndex = cursor.getColumnIndexOrThrow("chapterName");
            final int paraIndexColIndex = cursor.getColumnIndexOrThrow("paragraphIndex");
            final int elemIndexColIndex = cursor.getColumnIndexOrThrow("elementIndex");
            final int charIndexColIndex = cursor.getColumnIndexOrThrow("charIndex");
            final int inBookIdxColIndex = cursor.getColumnIndexOrThrow("latestChapterIdx");

            // The list is sized to the row count up front.
            final List<ReadingRecord> list = new ArrayList<>(cursor.getCount());
            // moveToNext starts before the first row, so every row is read, and an empty result
            // gives an empty list rather than null.
            while (cursor.moveToNext()) {
                final ReadingRecord record = new ReadingRecord();
                record.recordId = cursor.getLong(recordIdColIndex);
                record.uid = cursor.getLong(userIdColIndex);
                record.bookId = cursor.getLong(bookIdColIndex);
                record.path = cursor.getString(pathColIndex);
                record.chapterId = cursor.getLong(chapterIdColIndex);
                record.chapterName = cursor.getString(chapterNameColIndex);
                record.paragraphIndex = cursor.getInt(paraIndexColIndex);
                record.elementIndex = cursor.getInt(elemIndexColIndex);
                record.charIndex = cursor.getInt(charIndexColIndex);
                record.latestChapterIdx = cursor.getLong(inBookIdxColIndex);
                list.add(record);
            }
            return list;
        } finally {
            cursor.close();
            sql.release();
        }

    }
}
