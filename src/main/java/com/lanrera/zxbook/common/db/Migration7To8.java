/*
 * Upgrades the schema from 7 to 8 by dropping both tables created in version 6 and creating
 * permission_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration7To8 extends MigrationBase {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "DROP TABLE read_limits_record");
        execSql(database, "DROP TABLE download_chapters_record");
        // The composite primary key stores each uid, bookId and chapterId combination only once.
        execSql(database, "CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, "
                + "`chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))");
    }
}
