/*
 * Serves as the shared base for most schema migrations. It passes the start and end versions
 * through to Room's Migration and gives subclasses execSql, which logs each statement and then
 * runs it.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.lanrera.android.logger.Logger;

public abstract class MigrationBase extends Migration {

    public MigrationBase(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Runs the SQL after logging it under the MigrationBase tag. Any exception from execSQL
     * propagates to Room, and the upgrade fails.
     */
    protected void execSql(SupportSQLiteDatabase database, String sql) {
        Logger.d("MigrationBase", "sql = " + sql);
        database.execSQL(sql);
    }
}
