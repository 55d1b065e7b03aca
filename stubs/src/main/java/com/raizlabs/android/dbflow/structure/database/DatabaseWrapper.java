// Stand-in for DBFlow 4 (not served on Maven Central): the database as the queries and migrations see it.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;

public interface DatabaseWrapper {
    void execSQL(String query);

    void execSQL(String query, Object[] args);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    DatabaseStatement compileStatement(String rawQuery);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    long updateWithOnConflict(String tableName, ContentValues contentValues, String where, String[] whereArgs,
                              int conflictAlgorithm);
}
