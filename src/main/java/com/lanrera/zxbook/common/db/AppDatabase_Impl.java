/*
 * Opens zxbook.db through the configured SQLite open helper, using a RoomOpenHelper whose schema
 * callbacks all hand off to AppDatabaseSchema, and builds each DAO on first request. When an
 * existing file is upgraded, validateMigration checks the columns after migrating. onOpen then
 * stores the database and starts the invalidation tracker before any builder callback runs. All
 * DAOs share this instance, with its open helper and tracker. Each getter is synchronized on the
 * instance, so concurrent first calls still yield one DAO. clearAllTables empties the data in one
 * transaction and then compacts the file.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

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

/**
 * Hand-written Room implementation of AppDatabase (schema version 19), around the DAO
 * implementations of the project. A new file gets all tables at version 19; an older file is
 * brought up by the migrations registered in AppDatabase.getInstance().
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field stays null until its getter first runs and is then reused for the life of
     * this database object; only the getters write these fields, under the instance lock.
     */
    private BookShelfRecordDao bookShelfDao;
    private UserStore userDao;
    private ReadingRecordDao readingRecordDao;
    private ReadTimeDao readTimeDao;
    private AutoBuyRecordDao autoBuyRecordDao;
    private UpdateNotificationRecordDao updateNotificationRecordDao;
    private ReadTrackDao readTrackDao;
    private PermissionRecordDao permissionRecordDao;
    private BookmarkDao bookmarkDao;
    private BookNoteDao bookNoteDao;
    private FeedbackMessageDao feedbackDao;
    private LocalTextChapterDao localTextChapterDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version and identity hash both come from AppDatabaseSchema, so they change in the
        // same file as the table list.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(AppDatabaseSchema.VERSION) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                AppDatabaseSchema.createAllTables(db);
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                AppDatabaseSchema.dropAllTables(db);
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks holds the callbacks added through the database builder and is null
                // when none were added.
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onCreate(db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Set before the callbacks run, so a callback that queries through this database
                // finds it open. The tracker is installed on this connection here, before any DAO
                // query can be observed.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback c : mCallbacks) {
                        c.onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                AppDatabaseSchema.validateMigration(db);
            }
        }, AppDatabaseSchema.IDENTITY_HASH);
        // The file name comes from the configuration that built this database; the helper factory
        // is also the one chosen there.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers hear of changes only to tables named in AppDatabaseSchema; a table left out
        // there would never notify.
        return new InvalidationTracker(this, AppDatabaseSchema.tableNames());
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs commit together or not at all; on an exception the rows stay, and the
            // finally block still runs.
            super.beginTransaction();
            AppDatabaseSchema.deleteAllRows(db);
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs even after a failed transaction and moves the write-ahead log
            // into the main file. VACUUM cannot run inside a transaction, so it is skipped while
            // an outer transaction is still open on this connection.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public synchronized BookShelfRecordDao getBookShelfDao() {
        // The first call builds the DAO around this database; later calls return the same object.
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
    public synchronized ReadingRecordDao getReadingRecordDao() {
        if (readingRecordDao == null) {
            readingRecordDao = new ReadingRecordDaoImpl(this);
        }
        return readingRecordDao;
    }

    @Override
    public synchronized ReadTimeDao getReadTimeDao() {
        if (readTimeDao == null) {
            // The object behind ReadTimeDao is a ReaderStatsDaoImpl.
            readTimeDao = new ReaderStatsDaoImpl(this);
        }
        return readTimeDao;
    }

    @Override
    public synchronized AutoBuyRecordDao getAutoBuyRecordDao() {
        if (autoBuyRecordDao == null) {
            autoBuyRecordDao = new AutoBuyRecordDaoImpl(this);
        }
        return autoBuyRecordDao;
    }

    @Override
    public synchronized UpdateNotificationRecordDao getUpdateNotificationRecordDao() {
        if (updateNotificationRecordDao == null) {
            updateNotificationRecordDao = new UpdateNotificationRecordDaoImpl(this);
        }
        return updateNotificationRecordDao;
    }

    @Override
    public synchronized ReadTrackDao getReadTrackDao() {
        if (readTrackDao == null) {
            // Created and cached the same way as the other DAOs.
            readTrackDao = new ReadTrackDaoImpl(this);
        }
        return readTrackDao;
    }

    @Override
    public synchronized PermissionRecordDao getPermissionRecordDao() {
        if (permissionRecordDao == null) {
            permissionRecordDao = new PermissionRecordDao_Impl(this);
        }
        return permissionRecordDao;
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
            // Like every getter here, never returns null after the first call.
            localTextChapterDao = new LocalTextChapterDao_Impl(this);
        }
        return localTextChapterDao;
    }
}
