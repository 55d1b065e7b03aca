/*
 * Implements the UserStore queries on a RoomDatabase. insert binds seventeen User fields into an
 * INSERT OR REPLACE statement, getUser reads the first row back, and clear deletes every row.
 * COLUMNS is the one list both the insert statement and the read use, so its order must match the
 * bind indexes and the User constructor's parameter order. Both writes run inside a transaction
 * that is committed only when the statement finishes without throwing.
 */
package com.lanrera.zxbook.user.account;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

/**
 * Hand-written Room implementation of UserStore.
 */
public class UserStore_Impl implements UserStore {
    /**
     * Position k here is bind index k + 1 in insert and i[k] in getUser; a new column means
     * changing COLUMNS, the placeholder count, bind and the constructor call together.
     */
    private static final String[] COLUMNS = {"_id", "thirdPartyId", "phone", "status", "sex", "phoneRegion", "nickname", "icon",
            "safePassword", "createFrom", "createIp", "lmodifyIp", "accessToken", "refreshToken", "lmodify", "createTime",
            "grantTypesStr"};
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<User> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public UserStore_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // Seventeen placeholders, one per COLUMNS entry; with OR REPLACE, a row that
                // conflicts on a key is replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `user`(`" + android.text.TextUtils.join("`,`", COLUMNS) + "`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // SQLite bind indexes start at 1, so _id is index 1.
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.thirdPartyId);
                bindString(stmt, 3, value.phone);
                stmt.bindLong(4, value.status);
                stmt.bindLong(5, value.sex);
                bindString(stmt, 6, value.phoneRegion);
                bindString(stmt, 7, value.nickname);
                // The stored icon, not getIcon(), which swaps in the guest avatar.
                bindString(stmt, 8, value.icon);
                bindString(stmt, 9, value.safePassword);
                bindString(stmt, 10, value.createFrom);
                bindString(stmt, 11, value.createIp);
                bindString(stmt, 12, value.lmodifyIp);
                bindString(stmt, 13, value.accessToken);
                bindString(stmt, 14, value.refreshToken);
                stmt.bindLong(15, value.lmodify);
                stmt.bindLong(16, value.createTime);
                bindString(stmt, 17, value.getGrantTypesStr());
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM user";
            }
        };
    }

    /**
     * Null strings are bound explicitly as SQL NULL, so a null field is stored as NULL.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public User getUser() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM user LIMIT 1", 0);
        Cursor c = __db.query(statement);
        try {
            // An empty table yields null, which UserManager takes as nobody signed in.
            if (!c.moveToFirst()) {
                return null;
            }
            // Indexes are looked up by name, so the order of SELECT * need not match COLUMNS; a
            // missing column throws.
            int[] i = new int[COLUMNS.length];
            for (int k = 0; k < COLUMNS.length; k++) {
                i[k] = c.getColumnIndexOrThrow(COLUMNS[k]);
            }
            // Arguments follow COLUMNS order: indexes 3 and 4 are read as int, and indexes 0, 14
            // and 15 as long.
            return new User(c.getLong(i[0]), c.getString(i[1]), c.getString(i[2]), c.getInt(i[3]), c.getInt(i[4]),
                    c.getString(i[5]), c.getString(i[6]), c.getString(i[7]), c.getString(i[8]), c.getString(i[9]),
                    c.getString(i[10]), c.getString(i[11]), c.getString(i[12]), c.getString(i[13]), c.getLong(i[14]),
                    c.getLong(i[15]), c.getString(i[16]));
        } finally {
            // Closed and released in finally, so the cursor and the pooled query are returned even
            // when reading throws.
            c.close();
            statement.release();
        }
    }

    @Override
    public void insert(User user) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // leaving the table unchanged.
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        // The shared statement is acquired before the transaction and released in finally, so the
        // next clear can reuse it.
        SupportSQLiteStatement stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(stmt);
        }
    }
}
