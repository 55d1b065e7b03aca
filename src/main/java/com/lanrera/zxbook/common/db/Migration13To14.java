/*
 * Upgrades the schema from 13 to 14 by adding chapterName to bookmark_record and adding wordCount
 * and category to open_history.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration13To14 extends MigrationBase {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The '' default satisfies NOT NULL, so existing bookmarks receive an empty chapter name.
        execSql(database, "ALTER TABLE bookmark_record ADD COLUMN chapterName TEXT DEFAULT '' NOT NULL");
        execSql(database, "ALTER TABLE open_history ADD COLUMN wordCount INTEGER DEFAULT 0 NOT NULL");
        execSql(database, "ALTER TABLE open_history ADD COLUMN category TEXT");
    }
}
