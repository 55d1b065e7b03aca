/*
 * Keeps the version-19 tables as pairs of a name and a CREATE statement, and runs one loop over
 * them to create, drop, clear or check the database. Every operation walks TABLES in its declared
 * order, so a new table needs one new row and all five uses pick it up. validateMigration reads
 * each CREATE statement again with a regex to find the expected column names and compares them
 * with the live table. The strings therefore serve both as the creation script and as the
 * checklist that migrations must satisfy.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.util.TableInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tables of zxbook.db at schema version 19, as AppDatabase_Impl creates, drops, clears and
 * checks them after the migrations.
 */
public final class AppDatabaseSchema {
    /**
     * RoomOpenHelper compares this version with the one stored in the file to decide whether to
     * create, migrate or just open it.
     */
    public static final int VERSION = 19;
    public static final String DB_NAME = "zxbook.db";
    /**
     * Each row is {table name, CREATE statement}. Index 0 feeds DROP, DELETE and the invalidation
     * tracker, and index 1 feeds creation and the column check. IF NOT EXISTS lets creation run
     * again on a file that already has the table.
     */
    private static final String[][] TABLES = {
            {"book_note", "CREATE TABLE IF NOT EXISTS `book_note` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookPath` TEXT, `chapterName` TEXT, `progress` TEXT, `text` TEXT, `note` TEXT, `secret` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `startChapterId` INTEGER NOT NULL, `startParagraphIndex` INTEGER NOT NULL, `startElementIndex` INTEGER NOT NULL, `startCharIndex` INTEGER NOT NULL, `endChapterId` INTEGER NOT NULL, `endParagraphIndex` INTEGER NOT NULL, `endElementIndex` INTEGER NOT NULL, `endCharIndex` INTEGER NOT NULL, `alignChapterId` INTEGER NOT NULL, `alignParagraphIndex` INTEGER NOT NULL, `alignElementIndex` INTEGER NOT NULL, `alignCharIndex` INTEGER NOT NULL)"},
            {"book_shelf_record", "CREATE TABLE IF NOT EXISTS `book_shelf_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookName` TEXT, `lastUpdateChapter` INTEGER NOT NULL, `auth` TEXT, `path` TEXT NOT NULL, `image` TEXT, `bookType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `wordIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `folderName` TEXT, `updateChapters` INTEGER NOT NULL, `bookMark` TEXT)"},
            {"user", "CREATE TABLE IF NOT EXISTS `user` (`_id` INTEGER NOT NULL, `thirdPartyId` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `phoneRegion` TEXT, `nickname` TEXT, `icon` TEXT, `safePassword` TEXT, `createFrom` TEXT, `createIp` TEXT, `lmodifyIp` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lmodify` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `grantTypesStr` TEXT, PRIMARY KEY(`_id`))"},
            {"reading_record", "CREATE TABLE IF NOT EXISTS `reading_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `chapterName` TEXT, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `latestChapterIdx` INTEGER NOT NULL)"},
            {"read_time", "CREATE TABLE IF NOT EXISTS `read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `bookId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)"},
            {"read_history", "CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)"},
            {"auto_buy_record", "CREATE TABLE IF NOT EXISTS `auto_buy_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookName` TEXT)"},
            {"update_notification_record", "CREATE TABLE IF NOT EXISTS `update_notification_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `enabled` INTEGER NOT NULL)"},
            {"open_history", "CREATE TABLE IF NOT EXISTS `open_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `author` TEXT, `desc` TEXT, `img` TEXT, `bookName` TEXT, `wordCount` INTEGER NOT NULL, `category` TEXT)"},
            {"permission_record", "CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))"},
            {"bookmark_record", "CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL, `chapterName` TEXT NOT NULL)"},
            {"feedback_message", "CREATE TABLE IF NOT EXISTS `feedback_message` (`_id` TEXT NOT NULL, `feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, `time` INTEGER NOT NULL, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`_id`))"},
            {"total_read_time", "CREATE TABLE IF NOT EXISTS `total_read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `totalTime` INTEGER NOT NULL, `freeTotalTime` INTEGER NOT NULL)"},
            {"local_text_chapter", "CREATE TABLE IF NOT EXISTS `local_text_chapter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `chapterIndex` INTEGER NOT NULL, `title` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL)"},
    };
    /**
     * This is fixed text, not a hash computed from TABLES, so nothing here ties it to the column
     * lists. RoomOpenHelper stores it in the file and rejects a file whose stored value differs.
     */
    public static final String IDENTITY_HASH = "zxbook-19";
    /**
     * Group 1 is a column name, found as a backticked word followed by a space and INTEGER or
     * TEXT. From "`_id` INTEGER PRIMARY KEY" it yields "_id". The table name (followed by " (")
     * and key lists such as "PRIMARY KEY(`uid`, `bookId`, `chapterId`)" (followed by "," or ")")
     * don't match.
     */
    private static final Pattern COLUMN = Pattern.compile("`(\\w+)` (INTEGER|TEXT)");


    /**
     * Only static members, so no instance is made.
     */
    private AppDatabaseSchema() {
    }

    /**
     * Builds a new array on each call, in TABLES order; the invalidation tracker gets exactly
     * these names.
     */
    public static String[] tableNames() {
        String[] names = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            names[i] = TABLES[i][0];
        }
        return names;
    }

    /**
     * No table declares a foreign key, so the order of creation has no effect on success.
     */
    public static void createAllTables(SupportSQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL(table[1]);
        }
    }

    /**
     * Backticks quote each table name as an identifier in the built SQL.
     */
    public static void dropAllTables(SupportSQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
        }
    }

    /**
     * Empties each table but keeps its schema; a plain DELETE leaves SQLite's AUTOINCREMENT
     * counters in sqlite_sequence as they were.
     */
    public static void deleteAllRows(SupportSQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("DELETE FROM `" + table[0] + "`");
        }
    }

    /** After the migrations every table must hold every column of version 19. */
    public static void validateMigration(SupportSQLiteDatabase db) {
        // This checks only that the expected columns exist; extra columns and differences in type
        // or nullability pass. For example, if a migration left out `latestChapterIdx` on
        // reading_record, the loop reaches that name, containsKey fails and opening throws with
        // the table's actual info.
        for (String[] table : TABLES) {
            // Reads the live table's columns; a table that doesn't exist reads back with no
            // columns, so its first expected column fails the check.
            TableInfo info = TableInfo.read(db, table[0]);
            Matcher m = COLUMN.matcher(table[1]);
            while (m.find()) {
                if (!info.columns.containsKey(m.group(1))) {
                    throw new IllegalStateException("Migration didn't properly handle " + table[0]
                            + ": column " + m.group(1) + " is missing, found " + info);
                }
            }
        }
    }
}
