/*
 * Implements PermissionRecordDao on a RoomDatabase with fixed SQL. Writes go through an insertion
 * or deletion adapter, each inside its own transaction. Reads bind their long arguments to a
 * pooled RoomSQLiteQuery, copy the cursor into PermissionRecord objects or Long ids, and close the
 * cursor and release the query in finally. The column order in each adapter's bind call must match
 * the SQL it builds.
 */
package com.lanrera.zxbook.book;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PermissionRecordDao_Impl implements PermissionRecordDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<PermissionRecord> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<PermissionRecord> deletionAdapter;

    public PermissionRecordDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE carries out the REPLACE conflict strategy, so a second insert with
                // the same three ids overwrites the row instead of failing.
                return "INSERT OR REPLACE INTO `permission_record`(`uid`,`bookId`,`chapterId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, PermissionRecord value) {
                // Indexes 1 to 3 line up with uid, bookId and chapterId in the query above.
                statement.bindLong(1, value.uid);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.chapterId);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                // All three key columns must match, so only an exact key match is deleted.
                return "DELETE FROM `permission_record` WHERE `uid` = ? AND `bookId` = ? AND `chapterId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, PermissionRecord value) {
                statement.bindLong(1, value.uid);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.chapterId);
            }
        };
    }

    @Override
    public void insert(PermissionRecord record) {
        database.beginTransaction();
        // endTransaction in finally runs even if the adapter throws; setTransactionSuccessful only
        // when it returns normally.
        try {
            insertionAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<PermissionRecord> records) {
        database.beginTransaction();
        try {
            // handleMultiple deletes each record in turn inside this one transaction, so the whole
            // batch is committed, or none of it if one delete throws.
            deletionAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(PermissionRecord record) {
        database.beginTransaction();
        try {
            deletionAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    @Override
    public PermissionRecord queryRecord(long uid, long bookId, long chapterId) {
        final String _sql = "SELECT * FROM permission_record WHERE uid = ? AND bookId = ? AND chapterId = ?";
        // acquire takes a pooled query sized for 3 bound arguments; the release in finally returns
        // it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, chapterId);
        final Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
            // the result instead of returning -1.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final PermissionRecord _result;
            // The full key allows at most one matching row; no row gives null.
            if(_cursor.moveToFirst()) {
                _result = new PermissionRecord();
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> queryChapterIds(long uid, long bookId) {
        final String _sql = "SELECT chapterId FROM permission_record WHERE uid = ? AND bookId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        final Cursor _cursor = database.query(_statement);
        try {
            // getCount sizes the list in advance; an empty result returns an empty list, not null.
            final List<Long> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // The column is read as a nullable Long, so a null in the database becomes a null
                // entry, not 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PermissionRecord> queryRecordsByBook(long bookId) {
        // Filters on bookId alone, so rows from every uid for that book are returned.
        final String _sql = "SELECT * FROM permission_record WHERE bookId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final List<PermissionRecord> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PermissionRecord _item;
                _item = new PermissionRecord();
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
