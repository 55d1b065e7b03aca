/*
 * Upgrades the schema from 14 to 15 by adding a nullable folderName TEXT column to
 * book_shelf_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration14To15 extends MigrationBase {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "ALTER TABLE book_shelf_record ADD COLUMN folderName TEXT");
    }
}
