/*
 * Upgrades the schema from 15 to 16 by adding freeTotalTime to total_read_time, with existing rows
 * starting at 0.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration15To16 extends MigrationBase {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "ALTER TABLE total_read_time ADD COLUMN freeTotalTime INTEGER DEFAULT 0 NOT NULL");
    }
}
