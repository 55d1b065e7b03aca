/*
 * Upgrades the schema from 6 to 7 by rebuilding download_chapters_record with an added uid column.
 * Dropping the table first discards every existing download record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration6To7 extends MigrationBase {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "DROP TABLE download_chapters_record");
        execSql(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL," +
                " `bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
