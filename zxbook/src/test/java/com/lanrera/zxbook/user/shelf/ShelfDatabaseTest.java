/*
 * Checks that rows written through each DAO of AppDatabase are read back after the database is
 * closed and built again on the same DB_NAME file. Each test opens, writes, closes, reopens and
 * queries, and some reopen a third time to check that updates and deletions were also kept. Rows
 * are keyed by uid; three of the four tests also query UID + 1 to show that one user's rows are
 * not returned for another.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.Room;

import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.common.db.AppDatabaseSchema;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shelf (books, folders, deletions), the bookmarks and the reading records stay in zxbook.db when the program is
 * closed and opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShelfDatabaseTest {
    /**
     * Every row here is written under this uid, and UID + 1 serves as a second user.
     */
    private static final long UID = 7;
    /**
     * Given as the status and type filters of queryByStatusAndType, so that the tests get back
     * every shelf row of the uid.
     */
    private static final int[] ALL_STATUS = {0, 1, 2};
    private static final int[] ALL_TYPES = {0, 1, 2, 3};

    /**
     * Each call builds a new Room instance on the same named file, which is why data written
     * before a close is found after. allowMainThreadQueries lets the DAOs run on the test thread.
     */
    private static AppDatabase open() {
        return Room.databaseBuilder(RuntimeEnvironment.application, AppDatabase.class, AppDatabaseSchema.DB_NAME)
                .allowMainThreadQueries().build();
    }

    /**
     * uid and folder are set on the fields after construction; addTime decides the newest-first
     * order the shelf query returns.
     */
    private static BookShelfRecord book(long bookId, String name, String folder, long addTime) {
        BookShelfRecord record = new BookShelfRecord(bookId, name, "", null, 1, null, 0, addTime);
        record.uid = UID;
        record.folderName = folder;
        return record;
    }

    @Test
    public void shelfBooksFoldersAndDeletionsSurviveARestart() {
        AppDatabase db = open();
        db.getBookShelfDao().insert(book(1001, "Book A", "Fantasy", 100), book(1002, "Book B", "Fantasy", 200),
                book(1003, "Book C", null, 300));
        db.close();

        db = open();
        List<BookShelfRecord> shelf = db.getBookShelfDao().queryByStatusAndType(UID, ALL_STATUS, ALL_TYPES);
        assertEquals(3, shelf.size());
        // Book C has addTime 300, the largest, so it comes first, followed by B (200) and A (100),
        // both in Fantasy.
        assertEquals("newest first", 1003, shelf.get(0).bookId);
        assertEquals("Fantasy", shelf.get(1).folderName);
        assertEquals("Fantasy", shelf.get(2).folderName);
        // The id was filled in by the database on insert.
        assertTrue(shelf.get(0).id > 0);

        BookShelfRecord moved = shelf.get(0);
        moved.folderName = "Fantasy";
        // The update matches the row by the id it was read back with, moving Book C into Fantasy.
        db.getBookShelfDao().update(moved);
        // get(2) is Book A, the oldest, so 1003 and 1002 remain.
        db.getBookShelfDao().delete(shelf.get(2));
        db.close();

        db = open();
        shelf = db.getBookShelfDao().queryByStatusAndType(UID, ALL_STATUS, ALL_TYPES);
        assertEquals(2, shelf.size());
        assertEquals(1003, shelf.get(0).bookId);
        assertEquals("Fantasy", shelf.get(0).folderName);
        assertEquals(1002, shelf.get(1).bookId);
        assertEquals("another user's shelf is apart", 0,
                db.getBookShelfDao().queryByStatusAndType(UID + 1, ALL_STATUS, ALL_TYPES).size());
        db.close();
    }

    @Test
    public void bookmarksSurviveARestart() {
        AppDatabase db = open();
        BookmarkRecord mark = new BookmarkRecord();
        mark.uid = UID;
        mark.bookId = 1001;
        mark.path = "";
        mark.chapterId = 3;
        mark.paragraphIndex = 4;
        mark.saveTime = 1000;
        mark.markText = "Once upon a time";
        mark.progressText = "12.5%";
        mark.chapterName = "Chapter 3";
        db.getBookmarkDao().insertRecord(mark);
        db.close();

        db = open();
        // The empty path is the one this mark was saved with, and the lookup matches uid, book and
        // path.
        List<BookmarkRecord> marks = db.getBookmarkDao().findByBook(UID, 1001, "");
        assertEquals(1, marks.size());
        assertEquals("Once upon a time", marks.get(0).markText);
        assertEquals("12.5%", marks.get(0).progressText);
        assertEquals(4, marks.get(0).paragraphIndex);
        db.close();
    }

    @Test
    public void theReadingPositionOfEachBookSurvivesARestart() {
        AppDatabase db = open();
        ReadingRecord online = new ReadingRecord();
        online.uid = UID;
        online.bookId = 1001;
        online.path = "";
        online.chapterId = 100101;
        ReadingRecord local = new ReadingRecord();
        local.uid = UID;
        local.bookId = 0;
        // A local file has bookId 0 and is told apart by its path, so one uid holds two reading
        // records here.
        local.path = "/sdcard/Books/雨夜.txt";
        local.paragraphIndex = 7;
        db.getReadingRecordDao().insert(online);
        db.getReadingRecordDao().insert(local);
        // Read back before closing so the update carries the row's own id.
        ReadingRecord moved = db.getReadingRecordDao().findRecord(UID, 1001, "");
        moved.chapterId = 100102;
        moved.paragraphIndex = 12;
        moved.charIndex = 3;
        db.getReadingRecordDao().update(moved);
        db.close();

        db = open();
        ReadingRecord kept = db.getReadingRecordDao().findRecord(UID, 1001, "");
        assertEquals(100102, kept.chapterId);
        assertEquals(12, kept.paragraphIndex);
        assertEquals(3, kept.charIndex);
        // The local record keeps its own position, untouched by the update to the online one.
        assertEquals(7, db.getReadingRecordDao().findRecord(UID, 0, "/sdcard/Books/雨夜.txt").paragraphIndex);
        assertEquals(2, db.getReadingRecordDao().findAllByUid(UID).size());
        assertEquals(0, db.getReadingRecordDao().findAllByUid(UID + 1).size());
        db.close();
    }

    @Test
    public void autoBuyBooksSurviveARestartUntilCancelled() {
        AppDatabase db = open();
        db.getAutoBuyRecordDao().insert(new AutoBuyRecord(UID, 1001, "山海行记"));
        db.getAutoBuyRecordDao().insert(new AutoBuyRecord(UID, 1002, "星港来信"));
        // The same book for a second user, which the deletion below must leave in place.
        db.getAutoBuyRecordDao().insert(new AutoBuyRecord(UID + 1, 1001, "山海行记"));
        db.close();

        db = open();
        List<AutoBuyRecord> mine = db.getAutoBuyRecordDao().getRecordsByUid(UID);
        assertEquals(2, mine.size());
        // The id was assigned by the database on insert.
        assertTrue(mine.get(0).id > 0);
        // Selects only UID's record for book 1001; the UID + 1 record for the same book stays.
        db.getAutoBuyRecordDao().delete(db.getAutoBuyRecordDao().getRecordsByUidAndBooks(UID, new long[]{1001}));
        db.close();

        db = open();
        mine = db.getAutoBuyRecordDao().getRecordsByUid(UID);
        assertEquals(1, mine.size());
        assertEquals("星港来信", mine.get(0).bookName);
        assertEquals("another user's setting stays", 1, db.getAutoBuyRecordDao().getRecordsByUid(UID + 1).size());
        db.close();
    }
}
