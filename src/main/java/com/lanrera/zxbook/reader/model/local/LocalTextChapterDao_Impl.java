/*
 * Implements the chapter-cache DAO over a RoomDatabase: an insertion adapter binds each
 * LocalTextChapter's six fields into an INSERT OR REPLACE, a shared statement serves the delete,
 * and a pooled query reads rows back in chapterIndex order. Writes run in a transaction marked
 * successful only after the statement completes, so a failure ends it without committing. The
 * query and the delete statement are released in finally blocks, even when a call throws.
 */
package com.lanrera.zxbook.reader.model.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written Room implementation of LocalTextChapterDao.
 */
public class LocalTextChapterDao_Impl implements LocalTextChapterDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<LocalTextChapter> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

    public LocalTextChapterDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<LocalTextChapter>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid for the
                // _id primary key; a nonzero id replaces that row.
                return "INSERT OR REPLACE INTO `local_text_chapter`(`_id`,`path`,`chapterIndex`,`title`,`start`,`end`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalTextChapter value) {
                stmt.bindLong(1, value.id);
                // Nullable String columns get bindNull when the field is null; numeric fields are
                // bound directly.
                if (value.path == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.path);
                }
                stmt.bindLong(3, value.chapterIndex);
                if (value.title == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.title);
                }
                stmt.bindLong(5, value.start);
                stmt.bindLong(6, value.end);
            }
        };
        this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM local_text_chapter WHERE path = ?";
            }
        };
    }

    @Override
    public void insert(List<LocalTextChapter> chapters) {
        // Every list element is bound and inserted within one transaction, so the list is written
        // as a whole or, if an insert throws, not at all.
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(chapters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LocalTextChapter> findByPath(String path) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM local_text_chapter WHERE path = ? ORDER BY chapterIndex", 1);
        statement.bindString(1, path);
        Cursor cursor = __db.query(statement);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws IllegalArgumentException.
            int id = cursor.getColumnIndexOrThrow("_id");
            int pathIndex = cursor.getColumnIndexOrThrow("path");
            int chapterIndex = cursor.getColumnIndexOrThrow("chapterIndex");
            int title = cursor.getColumnIndexOrThrow("title");
            int start = cursor.getColumnIndexOrThrow("start");
            int end = cursor.getColumnIndexOrThrow("end");
            // No matching rows gives an empty list, not null.
            List<LocalTextChapter> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LocalTextChapter item = new LocalTextChapter();
                item.id = cursor.getLong(id);
                item.path = cursor.getString(pathIndex);
                item.chapterIndex = cursor.getInt(chapterIndex);
                item.title = cursor.getString(title);
                item.start = cursor.getLong(start);
                item.end = cursor.getLong(end);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void deleteByPath(String path) {
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteByPath.acquire();
        // The delete runs in its own transaction; the statement goes back in finally so the shared
        // statement can be reused.
        __db.beginTransaction();
        try {
            stmt.bindString(1, path);
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPath.release(stmt);
        }
    }
}
