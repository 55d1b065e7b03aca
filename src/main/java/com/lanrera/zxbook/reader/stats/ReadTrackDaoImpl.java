/*
 * Implements ReadTrackDao over a RoomDatabase for the open_history table, where each row records
 * one opened book with its id, lastReadTime and display fields. Three statement adapters, built
 * once in the constructor, turn a ReadTrack into bound INSERT, DELETE and UPDATE statements. Every
 * write method runs inside a transaction that commits only once setTransactionSuccessful is
 * reached. The three read methods share one mapping from cursor columns to ReadTrack fields and
 * differ only in their SQL and argument count. deleteByBookIds builds its SQL at call time because
 * its IN list grows with the input.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadTrackDaoImpl implements ReadTrackDao {
    /**
     * Database used for every query, statement compilation and transaction; each adapter is bound
     * to it as well.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused; it compiles the INSERT OR REPLACE statement below and binds each
     * ReadTrack to it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfReadTrack;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadTrack;
    /**
     * Deletion and update share one adapter type, so the SQL each one runs comes only from its
     * createQuery.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadTrack;

    public ReadTrackDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReadTrack = new EntityInsertionAdapter<ReadTrack>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an _id of 0 into NULL, so a ReadTrack whose _id was never set is
                // not written with key 0. Any other _id binds as given, and REPLACE overwrites a
                // stored row that already has that key.
                return "INSERT OR REPLACE INTO `open_history`(`_id`,`book_id`,`lastReadTime`,`author`,`desc`,`img`,`bookName`,`wordCount`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                // Indices are 1-based and follow the column order written in createQuery; changing
                // one list without the other puts values in the wrong columns.
                stmt.bindLong(1, value._id);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.lastReadTime);
                // Android's bindString rejects null, so each nullable String is checked and bound
                // with bindNull instead; the same pattern repeats for columns 5, 6, 7 and 9.
                if (value.author == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.author);
                }

                if (value.desc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.desc);
                }

                if (value.img == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.img);
                }

                if (value.bookName == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bookName);
                }

                // The numeric fields _id, bookId, lastReadTime and wordCount are always bound as
                // numbers, never as NULL.
                stmt.bindLong(8, value.wordCount);
                if (value.category == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.category);
                }

            }
        };
        this.__deletionAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
            @Override
            public String createQuery() {
                // Only _id is matched, so a ReadTrack whose _id does not name a stored row deletes
                // nothing.
                return "DELETE FROM `open_history` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                stmt.bindLong(1, value._id);
            }
        };
        this.__updateAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
            @Override
            public String createQuery() {
                // The SET list writes _id back to the same value it is matched on; OR ABORT makes
                // a constraint failure undo this one statement and throw.
                return "UPDATE OR ABORT `open_history` SET `_id` = ?,`book_id` = ?,`lastReadTime` = ?,`author` = ?,`desc` = ?,`img` = ?,`bookName` = ?,`wordCount` = ?,`category` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                stmt.bindLong(1, value._id);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.lastReadTime);
                if (value.author == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.author);
                }

                if (value.desc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.desc);
                }

                if (value.img == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.img);
                }

                if (value.bookName == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bookName);
                }

                stmt.bindLong(8, value.wordCount);
                if (value.category == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.category);
                }

                // Parameter 10 is the WHERE key and takes the same _id as parameter 1, so an
                // update never moves a row to another key.
                stmt.bindLong(10, value._id);
            }
        };
    }

    @Override
    public void insert(ReadTrack readTrack) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfReadTrack.insert(readTrack);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void delete(List<ReadTrack> tracks) {
        this.__db.beginTransaction();

        try {
            // Each track gets its own DELETE inside this one transaction, so an exception part way
            // through leaves every row in place; an empty list runs no statement.
            this.__deletionAdapterOfReadTrack.handleMultiple(tracks);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void update(ReadTrack readTrack) {
        this.__db.beginTransaction();

        try {
            // The adapter's count of changed rows is not returned, so callers cannot tell whether
            // any row matched.
            this.__updateAdapterOfReadTrack.handle(readTrack);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * There is no ORDER BY, so when one bookId has several rows their order is whatever SQLite
     * returns; ReadTrackManager.findTrack uses the first.
     */
    @Override
    public List<ReadTrack> getByBookId(long bookId) {
        String _sql = "select * from open_history where book_id = ?";
        // Query objects come from a shared pool keyed by argument count, here 1; the release in
        // the finally block returns this one, and it must not be used afterwards.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, bookId);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> _result;
        try {
            // Column positions are resolved by name once, before the loop; a missing column throws
            // before any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            // Sized to the row count up front, so adding rows never grows the list.
            _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                ReadTrack _item = new ReadTrack();
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                // String columns come back null when the stored value is NULL, matching how insert
                // and update bind nulls.
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.img = _cursor.getString(_cursorIndexOfImg);
                _item.bookName = _cursor.getString(_cursorIndexOfBookName);
                // wordCount is read with getInt, although insert and update write it with
                // bindLong.
                _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(_item);
            }
        } finally {
            // Runs even when mapping throws: the cursor is closed first, then the pooled query is
            // released.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Unbounded, newest lastReadTime first; ReadTrackManager.saveTrack relies on this order to
     * trim from the end of the list.
     */
    @Override
    public List<ReadTrack> getAll() {
        String _sql = "select * from open_history order by lastReadTime desc";
        // Zero arguments, since this SQL has no placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                ReadTrack _item = new ReadTrack();
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.img = _cursor.getString(_cursorIndexOfImg);
                _item.bookName = _cursor.getString(_cursorIndexOfBookName);
                _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Same mapping as getAll with at most 100 rows; ReadTrackManager.getRecentTracks reads through
     * this method.
     */
    @Override
    public List<ReadTrack> getRecent() {
        String _sql = "select * from open_history order by lastReadTime desc limit 100";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                ReadTrack _item = new ReadTrack();
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _item.img = _cursor.getString(_cursorIndexOfImg);
                _item.bookName = _cursor.getString(_cursorIndexOfBookName);
                _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                _item.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public void deleteByBookIds(List<Long> tracks) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from open_history where  book_id in (");
        int _inputSize = tracks.size();
        // One placeholder per id, so three ids give the SQL "delete from open_history where
        // book_id in (?,?,?) ".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ");
        String _sql = _stringBuilder.toString();
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        // Placeholders are filled in list order starting at 1, so a list of 3 ids binds indices 1,
        // 2 and 3.
        int _argIndex = 1;
        Iterator<Long> iterator = tracks.iterator();

        while(iterator.hasNext()) {
            Long _item = iterator.next();
            // A null id is bound as NULL, which never equals a book_id in SQL, so it removes no
            // row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item.longValue());
            }

            ++_argIndex;
        }

        // The statement is compiled and bound before the transaction opens; only its execution
        // runs inside it.
        this.__db.beginTransaction();

        try {
            // The number of deleted rows is discarded.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }
}
