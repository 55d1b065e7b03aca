/*
 * Stores option values as rows of groupName, name and value in the config table of config.db,
 * which is opened for writing once, in the constructor. Reads and writes are synchronized on the
 * instance, so they use the one database handle in turn.
 */
package org.geometerplus.zlibrary.core.sqliteconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.geometerplus.zlibrary.core.options.ZLConfig;

/**
 * Text-engine core: keeps the reader's options in the "config" table of the config database.
 */
public final class ZLSQLiteConfig extends ZLConfig {
    private final SQLiteDatabase myDatabase;

    public ZLSQLiteConfig(Context context) {
        myDatabase = new ZLSQLiteConfigOpenHelper(context, "config.db", null, 2).getWritableDatabase();
    }

    @Override
    public synchronized String getValue(String group, String name, String defaultValue) {
        try (Cursor cursor = myDatabase.rawQuery("SELECT value FROM config WHERE groupName = ? AND name = ?",
                new String[]{group, name})) {
            // A missing row yields the caller's default; when rows match, only the first one is
            // read.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        }
    }

    @Override
    public synchronized void setValue(String group, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("groupName", group);
        values.put("name", name);
        values.put("value", value);
        // With CONFLICT_REPLACE, a row that clashes with a table constraint is replaced instead of
        // making the insert fail.
        myDatabase.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
