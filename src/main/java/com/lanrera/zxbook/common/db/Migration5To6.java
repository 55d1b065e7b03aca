/*
 * Upgrades the schema from 5 to 6 by creating read_limits_record, keyed by an autoincrement id
 * with uid, and download_chapters_record, holding a per-book TEXT record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration5To6 extends MigrationBase {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        execSql(database, "CREATE TABLE IF NOT EXISTS `read_limits_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `readLimitsRecord` TEXT)");
        execSql(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
