// Stand-in for DBFlow 4 (not served on Maven Central): DatabaseWrapper over android's SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AndroidDatabase implements DatabaseWrapper {
    private final SQLiteDatabase database;

    AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static AndroidDatabase from(SQLiteDatabase database) {
        return new AndroidDatabase(database);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public void execSQL(String query, Object[] args) {
        database.execSQL(query, args);
    }

    @Override
    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return FlowCursor.from(database.rawQuery(query, selectionArgs));
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return new DatabaseStatement(database.compileStatement(rawQuery));
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public long updateWithOnConflict(String tableName, ContentValues contentValues, String where, String[] whereArgs,
                                     int conflictAlgorithm) {
        return database.updateWithOnConflict(tableName, contentValues, where, whereArgs, conflictAlgorithm);
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }
}
