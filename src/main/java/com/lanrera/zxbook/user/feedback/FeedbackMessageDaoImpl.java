/*
 * Stores feedback messages in the feedback_message SQLite table through a Room database and reads
 * them back as FeedbackMessage objects. Writes go through three statements set up in the
 * constructor: an insert-or-replace, a full-row update matched on _id, and a status-only update.
 * Each write method runs inside its own transaction. The image list is kept in a single text
 * column, turned into a string by the shared ImageListConverter on write and back into a list on
 * read. The three load methods map rows by column name, with read stored as 0 or 1.
 */
package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMessageDaoImpl implements FeedbackMessageDao {
    /**
     * Every statement, query and transaction goes through this database, and each adapter below is
     * bound to it.
     */
    private final RoomDatabase __db;
    /**
     * Builds the INSERT statement and reuses it. Its bind method fills the eight placeholders in
     * column order.
     */
    private final EntityInsertionAdapter<FeedbackMessage> __insertionAdapterOfFeedbackMessage;
    private final EntityDeletionOrUpdateAdapter<FeedbackMessage> __updateAdapterOfFeedbackMessage;
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * The write adapters and the three load methods share this one converter, so the text format
     * written to imageList is the same one read back.
     */
    private final ImageListConverter converter = new ImageListConverter();

    public FeedbackMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFeedbackMessage = new EntityInsertionAdapter<FeedbackMessage>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that breaks a uniqueness constraint, such as a repeated
                // primary key, is deleted and the new row written. Inserting an existing message
                // therefore overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `feedback_message`(`_id`,`feedbackId`,`type`,`message`,`imageList`,`time`,`read`,`status`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeedbackMessage value) {
                // Placeholders are 1-based and follow the column list above. Nullable object
                // fields are bound as NULL, and primitive fields are always bound as numbers.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                statement.bindLong(2, value.feedbackId);
                statement.bindLong(3, value.type);
                if (value.message == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.message);
                }
                // The converter's result may be null, and in that case the column is stored as
                // NULL.
                String json = converter.fromImageList(value.imageList);
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }
                statement.bindLong(6, value.time);
                // SQLite has no boolean type, so read is stored as 1 or 0. The loaders map any
                // non-zero value back to true.
                statement.bindLong(7, value.read ? 1L : 0L);
                statement.bindLong(8, value.status);
            }
        };
        this.__updateAdapterOfFeedbackMessage = new EntityDeletionOrUpdateAdapter<FeedbackMessage>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail this statement and throw. Inside
                // updateMessages that exception skips setTransactionSuccessful, so the whole batch
                // is rolled back.
                return "UPDATE OR ABORT `feedback_message` SET `_id` = ?,`feedbackId` = ?,`type` = ?,`message` = ?,`imageList` = ?,`time` = ?,`read` = ?,`status` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeedbackMessage value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                statement.bindLong(2, value.feedbackId);
                statement.bindLong(3, value.type);
                if (value.message == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.message);
                }
                String json = converter.fromImageList(value.imageList);
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }
                statement.bindLong(6, value.time);
                statement.bindLong(7, value.read ? 1L : 0L);
                statement.bindLong(8, value.status);
                // The ninth placeholder is the WHERE _id and repeats the id bound first, so a row
                // is matched by its own id and keeps it. A null id binds NULL, and _id = NULL
                // matches no row.
                if (value.id == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.id);
                }
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only status and the row key are bound, so all other columns stay unchanged.
                final String query = "UPDATE feedback_message SET status= ? WHERE _id = ?";
                return query;
            }
        };
    }

    @Override
    public void insertMessage(FeedbackMessage message) {
        // Success is marked only after the write returns. endTransaction in finally then commits,
        // or rolls back if an exception skipped the mark.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFeedbackMessage.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMessages(List<FeedbackMessage> messages) {
        __db.beginTransaction();
        try {
            // All the messages share one transaction, so a failure part way through leaves none of
            // them inserted.
            __insertionAdapterOfFeedbackMessage.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMessages(final List<FeedbackMessage> messages) {
        __db.beginTransaction();
        try {
            // Each message is matched by its own id. A message whose id has no row updates nothing
            // and raises no error.
            __updateAdapterOfFeedbackMessage.handleMultiple(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMessage(FeedbackMessage message) {
        __db.beginTransaction();
        try {
            __updateAdapterOfFeedbackMessage.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateStatus(String messageId, int status) {
        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // status fills the SET placeholder (1) and messageId fills the WHERE placeholder (2).
            _stmt.bindLong(_argIndex, status);
            _argIndex = 2;
            if (messageId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, messageId);
            }
            // Returns the number of rows changed, which is 0 when no row has that id, including
            // when the id is null.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public List<FeedbackMessage> loadAll() {
        final String _sql = "SELECT * FROM feedback_message";
        // The query has no bind arguments. The pooled query object is released in finally together
        // with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the result lacks any of these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            // The list is sized by the row count, and an empty table yields an empty list rather
            // than null.
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpFeedbackId;
                _tmpFeedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.feedbackId = _tmpFeedbackId;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.message = _tmpMessage;
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfImageList);
                // The stored text, which may be null, is handed to the converter to rebuild the
                // list.
                _item.imageList = converter.toImageList(_tmpJson);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.time = _tmpTime;
                final boolean _tmpRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp != 0;
                _item.read = _tmpRead;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.status = _tmpStatus;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countUnread() {
        // Counts rows where read = 0 and status = 0. COUNT(feedbackId) skips any row whose
        // feedbackId is NULL.
        final String _sql = "SELECT COUNT(feedbackId) FROM feedback_message WHERE read = 0 AND status = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // An aggregate query without GROUP BY returns one row, so the 0 fallback covers only a
            // cursor that has none.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FeedbackMessage> loadByFeedbackId(long feedbackId) {
        // Returns one feedbackId's messages, oldest first by time. Rows with equal times have no
        // defined order.
        final String _sql = "SELECT * FROM feedback_message WHERE feedbackId = ? ORDER BY time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The single placeholder is 1-based and takes feedbackId as a long.
        _statement.bindLong(_argIndex, feedbackId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpFeedbackId;
                _tmpFeedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.feedbackId = _tmpFeedbackId;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.message = _tmpMessage;
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfImageList);
                _item.imageList = converter.toImageList(_tmpJson);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.time = _tmpTime;
                final boolean _tmpRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp != 0;
                _item.read = _tmpRead;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.status = _tmpStatus;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FeedbackMessage> loadUnsent(long feedbackId) {
        // Works like loadByFeedbackId but keeps only rows whose status is 0, still oldest first.
        final String _sql = "SELECT * FROM feedback_message WHERE feedbackId = ? AND status = 0 ORDER BY time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, feedbackId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpFeedbackId;
                _tmpFeedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.feedbackId = _tmpFeedbackId;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.message = _tmpMessage;
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfImageList);
                _item.imageList = converter.toImageList(_tmpJson);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.time = _tmpTime;
                final boolean _tmpRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRead);
                _tmpRead = _tmp != 0;
                _item.read = _tmpRead;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.status = _tmpStatus;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
