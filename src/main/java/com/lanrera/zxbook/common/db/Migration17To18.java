/*
 * Upgrades the schema from 17 to 18 by deleting every row of read_time while keeping the table and
 * its columns.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration17To18 extends MigrationBase {

    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "DELETE FROM read_time");
    }
}
