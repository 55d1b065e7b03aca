/*
 * Upgrades the schema from 1 to 2 by rebuilding read_history with new columns. The class extends
 * Migration directly and logs each statement through its own helper.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.lanrera.android.logger.Logger;

public class Migration1To2 extends Migration {

    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // DROP TABLE has no IF EXISTS here, so a version-1 database without read_history makes
        // migrate throw. All old history rows are discarded, not copied.
        executeSql(database, "DROP TABLE read_history");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
    }

    /**
     * Logs each statement under the Migration_1_2 tag before running it, so the exact SQL appears
     * in the debug log.
     */
    private void executeSql(SupportSQLiteDatabase database, String sql) {
        Logger.d("Migration_1_2", "sql = " + sql);
        database.execSQL(sql);
    }
}
