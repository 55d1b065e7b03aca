package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.book.PermissionRecordDao_Impl;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao_Impl;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao_Impl;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.note.BookNoteDao_Impl;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDaoImpl;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDaoImpl;
import com.lanrera.zxbook.reader.stats.ReaderStatsDaoImpl;
import com.lanrera.zxbook.user.account.UserStore;
import com.lanrera.zxbook.user.account.UserStore_Impl;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDao;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDaoImpl;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDaoImpl;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordDao;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordDaoImpl;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDao;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDao_Impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hand-written Room implementation of AppDatabase (schema version 19), around the DAO
 * implementations of the project. A new file gets all tables at version 19; an older file is
 * brought up by the migrations registered in AppDatabase.getInstance().
 */
public class AppDatabase_Impl extends AppDatabase {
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
    private static final String IDENTITY_HASH = "zxbook-19";
    private static final Pattern COLUMN = Pattern.compile("`(\\w+)` (INTEGER|TEXT)");

    private BookShelfRecordDao bookShelfDao;
    private UserStore userDao;
    private ReadingRecordDao chapterDao;
    private ReadTimeDao readTimeDao;
    private AutoBuyRecordDao readingSettingDao;
    private UpdateNotificationRecordDao settingRecordDao;
    private ReadTrackDao readTrackDao;
    private PermissionRecordDao bookDao;
    private BookmarkDao bookmarkDao;
    private BookNoteDao bookNoteDao;
    private FeedbackMessageDao feedbackDao;
    private LocalTextChapterDao localTextChapterDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    db.execSQL(table[1]);
                }
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }

            /** After the migrations every table must hold every column of version 19. */
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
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
        }, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        String[] names = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            names[i] = TABLES[i][0];
        }
        return new InvalidationTracker(this, names);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String[] table : TABLES) {
                db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public synchronized BookShelfRecordDao getBookShelfDao() {
        if (bookShelfDao == null) {
            bookShelfDao = new BookShelfRecordDao_Impl(this);
        }
        return bookShelfDao;
    }

    @Override
    public synchronized UserStore getUserDao() {
        if (userDao == null) {
            userDao = new UserStore_Impl(this);
        }
        return userDao;
    }

    @Override
    public synchronized ReadingRecordDao getChapterDao() {
        if (chapterDao == null) {
            chapterDao = new ReadingRecordDaoImpl(this);
        }
        return chapterDao;
    }

    @Override
    public synchronized ReadTimeDao getReadTimeDao() {
        if (readTimeDao == null) {
            readTimeDao = new ReaderStatsDaoImpl(this);
        }
        return readTimeDao;
    }

    @Override
    public synchronized AutoBuyRecordDao getReadingSettingDao() {
        if (readingSettingDao == null) {
            readingSettingDao = new AutoBuyRecordDaoImpl(this);
        }
        return readingSettingDao;
    }

    @Override
    public synchronized UpdateNotificationRecordDao getSettingRecordDao() {
        if (settingRecordDao == null) {
            settingRecordDao = new UpdateNotificationRecordDaoImpl(this);
        }
        return settingRecordDao;
    }

    @Override
    public synchronized ReadTrackDao getReadTrackDao() {
        if (readTrackDao == null) {
            readTrackDao = new ReadTrackDaoImpl(this);
        }
        return readTrackDao;
    }

    @Override
    public synchronized PermissionRecordDao getBookDao() {
        if (bookDao == null) {
            bookDao = new PermissionRecordDao_Impl(this);
        }
        return bookDao;
    }

    @Override
    public synchronized BookmarkDao getBookmarkDao() {
        if (bookmarkDao == null) {
            bookmarkDao = new BookmarkDao_Impl(this);
        }
        return bookmarkDao;
    }

    @Override
    public synchronized BookNoteDao getBookNoteDao() {
        if (bookNoteDao == null) {
            bookNoteDao = new BookNoteDao_Impl(this);
        }
        return bookNoteDao;
    }

    @Override
    public synchronized FeedbackMessageDao getFeedbackDao() {
        if (feedbackDao == null) {
            feedbackDao = new FeedbackMessageDaoImpl(this);
        }
        return feedbackDao;
    }

    @Override
    public synchronized LocalTextChapterDao getLocalTextChapterDao() {
        if (localTextChapterDao == null) {
            localTextChapterDao = new LocalTextChapterDao_Impl(this);
        }
        return localTextChapterDao;
    }
}
