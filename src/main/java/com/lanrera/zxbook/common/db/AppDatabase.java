/*
 * Defines the app's Room database, stored in zxbook.db at schema version 19, with fourteen entity
 * tables. getInstance builds one shared instance on its first call and registers every migration
 * step from version 1 to 19, so a database at any older version is upgraded one step at a time.
 * Callers get the instance and then use its DAO getters, which Room's generated subclass
 * implements. The schema version in the annotation and the newest registered migration's end
 * version have to move together.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.WorkerThread;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.book.PermissionRecord;
import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.stats.ReadHistory;
import com.lanrera.zxbook.reader.stats.ReadTime;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.reader.stats.ReadTrack;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.reader.stats.TotalReadTime;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserStore;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecord;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordDao;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDao;

/**
 * Raising the version requires a matching migration ending at the new version. Without one, Room
 * finds no upgrade path, and because no destructive fallback is configured, opening an existing
 * database throws. After a migration runs, Room checks the resulting tables against these entity
 * classes, so each migration's SQL has to produce exactly the columns the entities declare.
 */
@Database(entities = {BookNoteModel.class, BookShelfRecord.class, User.class, ReadingRecord.class,
        ReadTime.class, ReadHistory.class, AutoBuyRecord.class,
        UpdateNotificationRecord.class, ReadTrack.class, PermissionRecord.class,
        BookmarkRecord.class, FeedbackMessage.class, TotalReadTime.class, LocalTextChapter.class}, version = 19)
public abstract class AppDatabase extends RoomDatabase {

    // Holds the single instance and is read and written only inside the synchronized getInstance.
    private static AppDatabase instance;

    // Because the method is synchronized, two threads making the first call at the same time still
    // create only one database object.
    @WorkerThread
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            // Room picks migrations by their start and end versions, not by the order they are
            // added. For example, a database at version 12 runs 12To13 through 18To19, which is
            // seven steps.
            instance = Room.databaseBuilder(AppUtils.getContext(), AppDatabase.class, "zxbook.db")
                    .addMigrations(new Migration1To2())
                    .addMigrations(new Migration2To3())
                    .addMigrations(new Migration3To4())
                    .addMigrations(new Migration4To5())
                    .addMigrations(new Migration5To6())
                    .addMigrations(new Migration6To7())
                    .addMigrations(new Migration7To8())
                    .addMigrations(new Migration8To9())
                    .addMigrations(new Migration9To10())
                    .addMigrations(new Migration10To11())
                    .addMigrations(new Migration11To12())
                    .addMigrations(new Migration12To13())
                    .addMigrations(new Migration13To14())
                    .addMigrations(new Migration14To15())
                    .addMigrations(new Migration15To16())
                    .addMigrations(new Migration16To17())
                    .addMigrations(new Migration17To18())
                    .addMigrations(new Migration18To19())
                    .build();
        }
        return instance;
    }

    // Room generates each DAO getter below. ReadHistory and TotalReadTime have no getter of their
    // own here.
    public abstract BookShelfRecordDao getBookShelfDao();

    public abstract UserStore getUserDao();

    public abstract ReadingRecordDao getReadingRecordDao();

    public abstract ReadTimeDao getReadTimeDao();

    public abstract AutoBuyRecordDao getAutoBuyRecordDao();

    public abstract UpdateNotificationRecordDao getUpdateNotificationRecordDao();

    public abstract ReadTrackDao getReadTrackDao();

    public abstract PermissionRecordDao getPermissionRecordDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract BookNoteDao getBookNoteDao();

    public abstract FeedbackMessageDao getFeedbackDao();

    public abstract LocalTextChapterDao getLocalTextChapterDao();

}
