/*
 * Upgrades the schema from 18 to 19 by adding status to feedback_message as NOT NULL with default
 * 0 for existing rows.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration18To19 extends MigrationBase {

    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "ALTER TABLE feedback_message ADD COLUMN status INTEGER NOT NULL DEFAULT 0");
    }
}
