/*
 * Upgrades the schema from 12 to 13 by adding updateChapters to book_shelf_record as a NOT NULL
 * integer, with existing rows set to 0.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration12To13 extends MigrationBase {

    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "ALTER TABLE book_shelf_record ADD COLUMN updateChapters INTEGER DEFAULT 0 NOT NULL");
    }
}
