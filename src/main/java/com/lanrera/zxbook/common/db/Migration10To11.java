/*
 * Upgrades the schema from 10 to 11 by adding a nullable grantTypesStr TEXT column to user, so
 * existing rows hold NULL there.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration10To11 extends MigrationBase {

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "ALTER TABLE user ADD COLUMN grantTypesStr TEXT");
    }
}
