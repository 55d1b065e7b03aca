package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.lanrera.zxbook.common.db.AppDatabaseSchema;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao_Impl;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDaoImpl;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDaoImpl;

/** Opened by Room.databaseBuilder(..., ShelfDatabase.class, ...) as AppDatabase_Impl is. */
public class ShelfDatabase_Impl extends ShelfDatabase {
    private BookShelfRecordDao shelfDao;
    private BookmarkDao bookmarkDao;
    private ReadingRecordDao chapterDao;
    private AutoBuyRecordDao autoBuyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(AppDatabaseSchema.VERSION) {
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
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                AppDatabaseSchema.validateMigration(db);
            }
        }, AppDatabaseSchema.IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, AppDatabaseSchema.tableNames());
    }

    @Override
    public void clearAllTables() {
        AppDatabaseSchema.deleteAllRows(getOpenHelper().getWritableDatabase());
    }

    @Override
    public synchronized BookShelfRecordDao getBookShelfDao() {
        if (shelfDao == null) {
            shelfDao = new BookShelfRecordDao_Impl(this);
        }
        return shelfDao;
    }

    @Override
    public synchronized BookmarkDao getBookmarkDao() {
        if (bookmarkDao == null) {
            bookmarkDao = new BookmarkDao_Impl(this);
        }
        return bookmarkDao;
    }

    @Override
    public synchronized ReadingRecordDao getChapterDao() {
        if (chapterDao == null) {
            chapterDao = new ReadingRecordDaoImpl(this);
        }
        return chapterDao;
    }

    @Override
    public synchronized AutoBuyRecordDao getReadingSettingDao() {
        if (autoBuyDao == null) {
            autoBuyDao = new AutoBuyRecordDaoImpl(this);
        }
        return autoBuyDao;
    }
}
