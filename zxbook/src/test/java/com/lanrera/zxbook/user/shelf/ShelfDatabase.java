package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.RoomDatabase;

import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;

/**
 * zxbook.db as far as the shelf, the bookmarks, the reading records and the auto-buy books go: the full version 19 schema of
 * AppDatabaseSchema, served by the program's own DAO implementations. (AppDatabase itself cannot be
 * compiled yet: its entity User and ReadingRecord reach the whole reader and the account screens.)
 */
public abstract class ShelfDatabase extends RoomDatabase {
    public abstract BookShelfRecordDao getBookShelfDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract ReadingRecordDao getChapterDao();

    public abstract AutoBuyRecordDao getReadingSettingDao();
}
