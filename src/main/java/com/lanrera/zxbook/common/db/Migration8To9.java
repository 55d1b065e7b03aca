/*
 * Upgrades the schema from 8 to 9 by creating bookmark_record and adding a nullable chapterName to
 * reading_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration8To9 extends MigrationBase {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // A bookmark position is stored as chapterId, paragraphIndex, elementIndex and charIndex,
        // alongside markText and a progress string, and all of them are NOT NULL.
        execSql(database, "CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL,"
                + " `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL,"
                + " `saveTime` INTEGER NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL)");
        // This statement runs straight on the database instead of through execSql, so it writes no
        // debug log line.
        database.execSQL("ALTER TABLE reading_record ADD COLUMN chapterName TEXT");
    }

}
