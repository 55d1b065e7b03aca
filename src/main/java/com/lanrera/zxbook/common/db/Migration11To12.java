/*
 * Upgrades the schema from 11 to 12 by creating the feedback_message and total_read_time tables
 * and giving read_time a uid column.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration11To12 extends MigrationBase {

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // feedback_message has a TEXT primary key `_id`, so the caller supplies its ids instead of
        // relying on autoincrement.
        execSql(database, "CREATE TABLE IF NOT EXISTS `feedback_message` (`_id` TEXT NOT NULL, "
                + "`feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, "
                + "`time` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        execSql(database, "CREATE TABLE IF NOT EXISTS `total_read_time` ("
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, "
                + "`day` TEXT, `totalTime` INTEGER NOT NULL)");
        // SQLite will not add a NOT NULL column without a non-null default, so every existing
        // read_time row receives uid -1.
        execSql(database, "ALTER TABLE read_time ADD COLUMN uid INTEGER DEFAULT -1 NOT NULL");
    }
}
