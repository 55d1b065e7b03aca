/*
 * Implements ReadTimeDao on a RoomDatabase over three tables: read_time, read_history and
 * total_read_time. The constructor builds one prepared-statement adapter per table and operation.
 * Each write method runs its adapter inside a database transaction that commits only if the
 * adapter returns normally. Each query acquires a pooled RoomSQLiteQuery, binds its arguments,
 * maps cursor columns by name into new entity objects, and closes the cursor and releases the
 * statement in a finally block. The manager in the next file is the caller that drives these
 * methods from background threads.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReaderStatsDaoImpl implements ReadTimeDao {
    /**
     * Shared database handle: the source of every adapter's compiled statement, and the owner of
     * the transactions that each write method opens and closes.
     */
    private final RoomDatabase database;
    /**
     * Insert adapters use INSERT OR REPLACE, so they double as upserts keyed by the table's
     * constraints.
     */
    private final EntityInsertionAdapter<ReadTime> readTimeInsertionAdapter;
    private final EntityInsertionAdapter<ReadHistory> readHistoryInsertionAdapter;
    private final EntityInsertionAdapter<TotalReadTime> totalReadTimeInsertionAdapter;
    /**
     * Delete adapters bind only the entity's id, so every other field of the passed object is
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter<ReadTime> readTimeDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter<ReadHistory> readHistoryDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter<TotalReadTime> totalReadTimeDeletionAdapter;
    /**
     * Update adapters exist only for read_time and total_read_time; read_history rows are never
     * updated, only inserted and deleted.
     */
    private final EntityDeletionOrUpdateAdapter<ReadTime> readTimeUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter<TotalReadTime> totalReadTimeUpdateAdapter;

    public ReaderStatsDaoImpl(RoomDatabase database) {
        this.database = database;
        // Placeholder positions in bind must line up with the column list in createQuery: _id,
        // uid, day, bookId, startTime, endTime map to positions 1 to 6.
        this.readTimeInsertionAdapter = new EntityInsertionAdapter<ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                // A zero id is turned into NULL by nullif(?, 0) in the SQL. For an integer primary
                // key, SQLite then chooses a new rowid, so a fresh entity with id 0 gets a new row
                // instead of colliding with key 0.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                // A null day is written as SQL NULL through bindNull instead of being passed to
                // bindString.
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.bookId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a conflicting row, for example one with the same nonzero _id,
                // is removed and the new values are inserted in its place, rather than the insert
                // failing.
                return "INSERT OR REPLACE INTO `read_time`(`_id`,`uid`,`day`,`bookId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.readHistoryInsertionAdapter = new EntityInsertionAdapter<ReadHistory>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
                // read_history has no day column, so all six values are bound as longs.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                stmt.bindLong(4, value.chapterId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `read_history`(`_id`,`uid`,`bookId`,`chapterId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        // total_read_time has five columns, so this statement has five placeholders. The day null
        // check mirrors the read_time adapter.
        this.totalReadTimeInsertionAdapter = new EntityInsertionAdapter<TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.totalTime);
                stmt.bindLong(5, value.freeTotalTime);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `total_read_time`(`_id`,`uid`,`day`,`totalTime`,`freeTotalTime`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        // Deletion is by primary key only. An entity whose id does not match any row deletes
        // nothing and raises no error.
        this.readTimeDeletionAdapter = new EntityDeletionOrUpdateAdapter<ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `read_time` WHERE `_id` = ?";
            }
        };
        this.readHistoryDeletionAdapter = new EntityDeletionOrUpdateAdapter<ReadHistory>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `read_history` WHERE `_id` = ?";
            }
        };
        this.totalReadTimeDeletionAdapter = new EntityDeletionOrUpdateAdapter<TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `total_read_time` WHERE `_id` = ?";
            }
        };
        // The update binds seven values: positions 1 to 6 are the SET list, including _id, and
        // position 7 repeats the id for the WHERE clause. The key is therefore rewritten to its
        // own value.
        this.readTimeUpdateAdapter = new EntityDeletionOrUpdateAdapter<ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.bookId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
                // Position 7 feeds WHERE `_id` = ?. Changing value.id before calling update would
                // target a different row, or none.
                stmt.bindLong(7, value.id);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw. The surrounding transaction in
                // updateReadTime then ends without being marked successful and rolls back. If no
                // row has this _id, nothing changes and nothing is inserted.
                return "UPDATE OR ABORT `read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`bookId` = ?,`startTime` = ?,`endTime` = ? WHERE `_id` = ?";
            }
        };
        this.totalReadTimeUpdateAdapter = new EntityDeletionOrUpdateAdapter<TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.totalTime);
                stmt.bindLong(5, value.freeTotalTime);
                // Position 6 is the WHERE key, after the five SET values.
                stmt.bindLong(6, value.id);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `total_read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`totalTime` = ?,`freeTotalTime` = ? WHERE `_id` = ?";
            }
        };
    }


    /**
     * setTransactionSuccessful is reached only if insert returns without throwing. endTransaction
     * in finally then commits, or rolls back when an exception skipped the success mark. The
     * exception still propagates to the caller.
     */
    @Override
    public void insertReadTime(ReadTime readTime) {
        this.database.beginTransaction();
        try {
            this.readTimeInsertionAdapter.insert(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertHistory(ReadHistory readHistory) {
        this.database.beginTransaction();
        try {
            this.readHistoryInsertionAdapter.insert(readHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertTotalReadTime(TotalReadTime totalReadTime) {
        this.database.beginTransaction();
        try {
            this.totalReadTimeInsertionAdapter.insert(totalReadTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * handleMultiple runs the delete statement once per element inside this single transaction, so
     * either all rows go or none do. An empty varargs array commits an empty transaction.
     */
    @Override
    public void deleteReadTimes(ReadTime... readTimes) {
        this.database.beginTransaction();

        try {
            this.readTimeDeletionAdapter.handleMultiple(readTimes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteHistory(ReadHistory... readHistories) {
        this.database.beginTransaction();

        try {
            this.readHistoryDeletionAdapter.handleMultiple(readHistories);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Same transactional delete, but it takes a List. The manager passes the leftover
     * total_read_time rows for other days here, and an empty list is a no-op.
     */
    @Override
    public void deleteTotalReadTimes(List<TotalReadTime> totalReadTimes) {
        this.database.beginTransaction();

        try {
            this.totalReadTimeDeletionAdapter.handleMultiple(totalReadTimes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * handle runs the UPDATE for one entity. Any exception from OR ABORT leaves the transaction
     * unmarked, so it rolls back.
     */
    @Override
    public void updateReadTime(ReadTime readTime) {
        this.database.beginTransaction();

        try {
            this.readTimeUpdateAdapter.handle(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * The same transaction pattern as updateReadTime, applied to the daily total row identified by
     * its id.
     */
    @Override
    public void updateTotalReadTime(TotalReadTime totalReadTime) {
        this.database.beginTransaction();

        try {
            this.totalReadTimeUpdateAdapter.handle(totalReadTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public long count() {
        // The statement is acquired with zero bind arguments. COUNT(*) always yields one row, so
        // the else branch is only a fallback that returns 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from read_time", 0);
        Cursor _cursor = this.database.query(_statement);


        try {
            long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. The finally block runs on
            // both return and exception, so the pooled statement always goes back exactly once.
            _cursor.close();

            _statement.release();
        }
    }

    /**
     * LIMIT 1 without ORDER BY means that if several rows share this uid, which one is returned is
     * left to SQLite. The manager keeps at most one row per uid by updating instead of inserting
     * when a row exists.
     */
    @Override
    public ReadTime findByUid(long uid) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from read_time WHERE uid = ? LIMIT 1", 1);
        _statement.bindLong(1, uid);

        Cursor _cursor = this.database.query(_statement);
        try {
            // Columns are located by name, so the mapping does not depend on the column order of
            // SELECT *. A missing column throws IllegalArgumentException before any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            ReadTime _result;
            // moveToFirst returns false on an empty result, giving null rather than an empty
            // entity.
            if (_cursor.moveToFirst()) {
                _result = new ReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                // getString yields null for a NULL day, matching the bindNull path in the write
                // adapters.
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();

            _statement.release();
        }
    }

    /**
     * Returns the row for this uid and day whose endTime is largest, because of ORDER BY endTime
     * DESC with LIMIT 1. It returns null when there is no match.
     */
    @Override
    public ReadTime findByUidAndDay(long uid, String day) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM read_time WHERE uid = ? AND day = ? ORDER BY endTime DESC LIMIT 1", 2);
        _statement.bindLong(1, uid);

        // A null day binds NULL, and `day = NULL` is never true in SQL. A null argument therefore
        // always yields null, even if rows with a NULL day exist.
        if (day == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, day);
        }

        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            ReadTime _result;
            if (_cursor.moveToFirst()) {
                _result = new ReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();

            _statement.release();
        }
    }

    /**
     * Returns every history row for the uid, in whatever order SQLite produces. The result is an
     * empty list, never null, when nothing matches.
     */
    @Override
    public List<ReadHistory> getHistoryByUid(long uid) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from read_history WHERE uid = ?", 1);
        _statement.bindLong(1, uid);

        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            // getCount is used only to size the list. moveToNext starts from the position before
            // the first row, so the loop visits each row once and does not run at all on an empty
            // cursor.
            List<ReadHistory> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                ReadHistory _item;
                _item = new ReadHistory();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();

            _statement.release();
        }
    }

    /**
     * Returns all days stored for the uid. The manager scans this list for today's key and deletes
     * the rest.
     */
    @Override
    public List<TotalReadTime> getTotalByUid(long uid) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from total_read_time WHERE uid = ?", 1);
        _statement.bindLong(1, uid);

        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
            int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
            // The list is presized from getCount and filled row by row. An empty table gives an
            // empty list.
            List<TotalReadTime> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                TotalReadTime _item;
                _item = new TotalReadTime();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.day = _cursor.getString(_cursorIndexOfDay);
                _item.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
                _item.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();

            _statement.release();
        }
    }

    /**
     * Fetches the single daily total for this uid and day key. LIMIT 1 with no ordering means that
     * if duplicates existed, which one comes back is left to SQLite.
     */
    @Override
    public TotalReadTime findTotalByUidAndDay(long uid, String day) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from total_read_time WHERE uid = ? AND day = ? LIMIT 1", 2);
        _statement.bindLong(1, uid);

        // A null day can never match, for the same SQL NULL reason as findByUidAndDay, so the
        // result is null.
        if (day == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, day);
        }


        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
            int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
            TotalReadTime _result;
            // It returns null rather than a zero-filled object when there is no row, which the
            // manager's getters turn into 0.
            if (_cursor.moveToFirst()) {
                _result = new TotalReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
                _result.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();

            _statement.release();
        }
    }


}
