/*
 * Upgrades the schema from 9 to 10 by creating book_note. A note holds three positions, start, end
 * and align, and each is stored as chapter, paragraph, element and character integers.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

class Migration9To10 extends MigrationBase {

    public Migration9To10() {

        super(9, 10);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The `delete` column is backtick-quoted because DELETE is an SQL keyword. secret, delete
        // and mark are NOT NULL integers.
        execSql(database, "CREATE TABLE IF NOT EXISTS `book_note` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookPath` TEXT, `chapterName` TEXT, `progress` TEXT, `text` TEXT, `note` TEXT, `secret` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `startChapterId` INTEGER NOT NULL, `startParagraphIndex` INTEGER NOT NULL, `startElementIndex` INTEGER NOT NULL, `startCharIndex` INTEGER NOT NULL, `endChapterId` INTEGER NOT NULL, `endParagraphIndex` INTEGER NOT NULL, `endElementIndex` INTEGER NOT NULL, `endCharIndex` INTEGER NOT NULL, `alignChapterId` INTEGER NOT NULL, `alignParagraphIndex` INTEGER NOT NULL, `alignElementIndex` INTEGER NOT NULL, `alignCharIndex` INTEGER NOT NULL)");
    }
}
