/*
 * Stores and reads update-notification settings, each a row of `_id`, `uid`, `bookId` and
 * `enabled`, in the `update_notification_record` table of a Room database. The constructor builds
 * one statement adapter per write kind, and each adapter binds record fields to positional
 * parameters in the order its SQL lists the columns. `insert` and `update` run their adapter
 * inside a transaction that commits only when the adapter returns without throwing. Both queries
 * fill a pooled `RoomSQLiteQuery`, build a record from each cursor row with the three-argument
 * constructor and then set `id`, and close the cursor and release the statement in `finally`.
 */
package com.lanrera.zxbook.user.setting.record;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotificationRecordDaoImpl implements UpdateNotificationRecordDao {
    private final android.arch.persistence.room.RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter<UpdateNotificationRecord> __insertionAdapterOfUpdateNotificationRecord;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<UpdateNotificationRecord> __deletionAdapterOfUpdateNotificationRecord;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<UpdateNotificationRecord> __updateAdapterOfUpdateNotificationRecord;

    public UpdateNotificationRecordDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUpdateNotificationRecord = new android.arch.persistence.room.EntityInsertionAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // `nullif` binds an id of 0 as NULL, so the row is written without an explicit
                // `_id`, while any other id is written as given; OR REPLACE overwrites an existing
                // row that clashes on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `update_notification_record`(`_id`,`uid`,`bookId`,`enabled`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                // Parameter positions follow the column list above: 1 `_id`, 2 `uid`, 3 `bookId`,
                // 4 `enabled`.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                final int _tmp;
                // The enabled field is stored in the enabled column as 1 or 0.
                _tmp = value.enabled ? 1 : 0;
                stmt.bindLong(4, _tmp);
            }
        };
        this.__deletionAdapterOfUpdateNotificationRecord = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `update_notification_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfUpdateNotificationRecord = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw, so `update` skips
                // `setTransactionSuccessful` and the whole batch is rolled back.
                return "UPDATE OR ABORT `update_notification_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`enabled` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                final int _tmp;
                _tmp = value.enabled ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // Parameter 5 is the WHERE key, and it carries the same id as the SET value, so
                // `_id` itself never changes; a record whose id matches no row updates nothing.
                stmt.bindLong(5, value.id);
            }
        };
    }

    @Override
    public void insert(UpdateNotificationRecord record) {
        // Success is marked only after the adapter call returns; if it throws, `endTransaction`
        // runs without that mark and the write is discarded.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUpdateNotificationRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(UpdateNotificationRecord... records) {
        __db.beginTransaction();
        try {
            // `handleMultiple` runs the prepared UPDATE once per element; an empty array updates
            // nothing and commits an empty transaction.
            __updateAdapterOfUpdateNotificationRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UpdateNotificationRecord> getRecordsByUid(long uid) {
        final String _sql = "SELECT * FROM update_notification_record WHERE uid = ?";
        // The statement comes from Room's pool with one argument slot and must be returned with
        // `release()`, which happens in the `finally` block.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws `IllegalArgumentException` here.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final List<UpdateNotificationRecord> _result = new ArrayList<UpdateNotificationRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UpdateNotificationRecord _item;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                // Any nonzero stored value reads as true, mirroring the 1/0 written by the
                // adapters.
                _tmpEnabled = _tmp != 0;
                _item = new UpdateNotificationRecord(_tmpUid,_tmpBookId,_tmpEnabled);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // The constructor does not take the key, so `id` is filled in afterwards from
                // `_id`.
                _item.id = _tmpId;
                _result.add(_item);
            }
            // When no row has this uid, the list is empty, never null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<UpdateNotificationRecord> getRecordsByUidAndBooks(long uid, long[] bookIds) {
        // The SQL is assembled per call because the number of IN placeholders depends on the
        // length of `bookIds`; a null array throws `NullPointerException` at `.length`.
        StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM update_notification_record WHERE uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and bookId in (");
        final int _inputSize = bookIds.length;
        // Appends one comma-separated `?` per book id; for `bookIds` {7, 9} the SQL ends in `uid =
        // ? and bookId in (?,?)` and `_argCount` is 3.
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        // Book ids are bound from index 2 onward because index 1 is taken by `uid`.
        _argIndex = 2;
        for (long _item : bookIds) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final List<UpdateNotificationRecord> _result = new ArrayList<UpdateNotificationRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UpdateNotificationRecord _item_1;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpEnabled;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfEnabled);
                _tmpEnabled = _tmp_1 != 0;
                _item_1 = new UpdateNotificationRecord(_tmpUid,_tmpBookId,_tmpEnabled);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_1.id = _tmpId;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
