/*
 * Upgrades the schema from 3 to 4 by emptying local_text_chapter while leaving its structure
 * unchanged.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration3To4 extends MigrationBase {
    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "DELETE FROM local_text_chapter");
    }
}
