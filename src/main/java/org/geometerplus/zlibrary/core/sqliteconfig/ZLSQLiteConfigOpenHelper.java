/*
 * Opens the SQLite config store, which keeps one string value per group and option name. onCreate
 * and onUpgrade run the same step, chosen by the version stored in the database. Version 0 creates
 * the table. Version 1 deletes obsolete option rows from groups whose names start with "/", then
 * tries to compact the file. Every path ends by stamping version 2. getWritableDatabase keeps
 * retrying while the database is locked.
 */
package org.geometerplus.zlibrary.core.sqliteconfig;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.meizu.media.ebook.util.LogUtils;

public class ZLSQLiteConfigOpenHelper extends SQLiteOpenHelper {
    public ZLSQLiteConfigOpenHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final int version = db.getVersion();
        // The branch depends on the database's own version, not the helper's arguments; version 2
        // or higher falls to default and changes nothing.
        switch (version) {
            case 0:
                // The composite primary key allows only one row per (groupName, name) pair.
                db.execSQL("CREATE TABLE config (groupName VARCHAR, name VARCHAR, value VARCHAR, PRIMARY KEY(groupName, name) )");
                break;
            case 1:
                db.beginTransaction();
                final SQLiteStatement deleteOption =
                        db.compileStatement("DELETE FROM config WHERE name = ? AND groupName LIKE ?");
                // Bound parameters persist across execute calls, so the group pattern is bound
                // once and only the option name is rebound before each delete.
                deleteOption.bindString(2, "/%");
                deleteOption.bindString(1, "Size");
                deleteOption.execute();
                deleteOption.bindString(1, "Title");
                deleteOption.execute();
                deleteOption.bindString(1, "Language");
                deleteOption.execute();
                deleteOption.bindString(1, "Encoding");
                deleteOption.execute();
                deleteOption.bindString(1, "AuthorSortKey");
                deleteOption.execute();
                deleteOption.bindString(1, "AuthorDisplayName");
                deleteOption.execute();
                deleteOption.bindString(1, "EntriesNumber");
                deleteOption.execute();
                deleteOption.bindString(1, "TagList");
                deleteOption.execute();
                deleteOption.bindString(1, "Sequence");
                deleteOption.execute();
                deleteOption.bindString(1, "Number in seq");
                deleteOption.execute();
                // Removes numbered entries too, e.g. a row named "Entry3" in group "/books/x".
                db.execSQL("DELETE FROM config WHERE name LIKE 'Entry%' AND groupName LIKE '/%'");
                db.setTransactionSuccessful();
                db.endTransaction();

                // VACUUM runs only when no transaction is open, because SQLite rejects VACUUM
                // inside a transaction.
                if (!db.inTransaction()) {
                    db.execSQL("VACUUM");
                }
                break;
            default:
                break;
        }
        // Runs on every branch, so a later call reads 2 and takes the default case.
        db.setVersion(2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion; the migration step is chosen inside onCreate from the
        // stored version.
        onCreate(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // There is no retry limit: each SQLiteDatabaseLockedException is logged, then the loop
        // waits 50 ms and tries again. An interrupt only ends the current sleep early, and any
        // other exception propagates to the caller.
        while (true) {
            try {
                return super.getWritableDatabase();
            } catch (SQLiteDatabaseLockedException e) {
                LogUtils.e(String.valueOf(e));

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    LogUtils.e(String.valueOf(e1));
                }
            }
        }
    }
}
