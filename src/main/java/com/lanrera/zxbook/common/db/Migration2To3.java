/*
 * Upgrades the schema from 2 to 3 by adding four integer position columns to book_shelf_record:
 * chapterId, paragraphIndex, wordIndex and charIndex. Each ALTER is logged and then run in
 * sequence.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.lanrera.android.logger.Logger;

public class Migration2To3 extends Migration {

    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // DEFAULT 0 NOT NULL puts every existing shelf row at chapter 0, paragraph 0, word 0,
        // character 0. SQLite requires a non-null default when adding a NOT NULL column.
        String sql = "ALTER TABLE book_shelf_record ADD COLUMN chapterId INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN paragraphIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN wordIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN charIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
    }
}
