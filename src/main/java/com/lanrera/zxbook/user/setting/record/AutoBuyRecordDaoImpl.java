/*
 * Implements AutoBuyRecordDao directly on a RoomDatabase. Writes go through two adapters that hold
 * the SQL and bind a record's fields, and each write runs inside its own transaction. Reads
 * acquire a pooled query, bind uid and any book ids in order, and map every cursor row back to an
 * AutoBuyRecord. The cursor is closed and the query released in finally, even when mapping throws.
 */
package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AutoBuyRecordDaoImpl implements AutoBuyRecordDao {
    /**
     * Database that owns the transactions and runs every query of this class.
     */
    private final RoomDatabase __db;
    /**
     * Builds and binds the insert-or-replace statement for one record.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAutoBuyRecord;
    /**
     * Builds and binds the delete-by-key statement, once per record in a list.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAutoBuyRecord;

    public AutoBuyRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAutoBuyRecord = new EntityInsertionAdapter<AutoBuyRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a new key. Example: new
                // AutoBuyRecord(7, 100, name) has id 0 and gets a fresh _id, while a record read
                // back with id 5 replaces row 5.
                return "INSERT OR REPLACE INTO `auto_buy_record`(`_id`,`uid`,`bookId`,`bookName`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // A null bookName is bound as SQL NULL instead of going through bindString.
                if (value.bookName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bookName);
                }
            }
        };
        this.__deletionAdapterOfAutoBuyRecord = new EntityDeletionOrUpdateAdapter<AutoBuyRecord>(__db) {
            @Override
            public String createQuery() {
                // Only _id decides the match and the other fields are ignored. A record still at
                // id 0 matches no row, because insert never stores 0.
                return "DELETE FROM `auto_buy_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insert(AutoBuyRecord autoBuyRecord) {
        // setTransactionSuccessful is reached only if the insert did not throw; endTransaction in
        // finally then commits, or rolls back on failure.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAutoBuyRecord.insert(autoBuyRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<AutoBuyRecord> records) {
        __db.beginTransaction();
        try {
            // Every record in the list is deleted inside this one transaction, so a failure part
            // way rolls back the earlier deletes too.
            __deletionAdapterOfAutoBuyRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AutoBuyRecord> getRecordsByUid(long uid) {
        final String _sql = "SELECT * FROM auto_buy_record WHERE uid = ?";
        // The pooled query is sized for one argument and goes back to the pool in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once per query, and a missing column throws before
            // any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            // The list is pre-sized to the cursor's row count.
            final List<AutoBuyRecord> _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AutoBuyRecord _item;
                final long tmpUid;
                tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long tmpBookId;
                tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String tmpBookName;
                tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                // The constructor has no id parameter, so the key is copied into the object after
                // it is built.
                _item = new AutoBuyRecord(tmpUid, tmpBookId, tmpBookName);

                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AutoBuyRecord> getRecordsByUidAndBooks(long uid, long[] bookId) {
        // Builds the IN clause with one placeholder per book id. Example: uid 7 and bookId {3, 9}
        // give "... uid = ? and bookId in (?,?)" with arguments 7, 3 and 9 at positions 1 to 3.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM auto_buy_record WHERE uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and bookId in (");
        final int _inputSize = bookId.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument for uid plus one per book id.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        // Book ids start at position 2 because position 1 holds uid.
        _argIndex = 2;
        for (long _item : bookId) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            final List<AutoBuyRecord> _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AutoBuyRecord _item_1;
                final long tmpUid;
                tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long tmpBookId;
                tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String tmpBookName;
                tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item_1 = new AutoBuyRecord(tmpUid, tmpBookId, tmpBookName);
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
