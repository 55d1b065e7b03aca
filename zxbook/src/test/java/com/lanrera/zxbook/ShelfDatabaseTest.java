package com.lanrera.zxbook;

import android.arch.persistence.room.Room;

import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf and the reading records through the real database file, and what a restart finds.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest extends ZxTestBase {

    /** A second database on the same file, as the program opens it after a restart. */
    private static AppDatabase reopen() {
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "zxbook.db").build();
    }

    private static List<BookShelfRecord> shelfAfterRestart(long uid) throws Exception {
        return onWorker(() -> reopen().getBookShelfDao().queryByStatusAndType(uid, new int[]{0, 1, 2}, new int[]{0, 1, 2, 3}));
    }

    @Test
    public void addedBooksAndFoldersAreKeptAndUploaded() throws Exception {
        long uid = signIn();
        BookShelfManager shelf = BookShelfManager.getInstance();
        onWorker(() -> {
            shelf.addRecordSync(new BookShelfRecord(1001, "山海行记", "", "", 1, 4), uid);
            shelf.addRecordSync(new BookShelfRecord(1003, "南巷小馆", "", "", 1, 3), uid);
            // the same book again is not a second record
            shelf.addRecordSync(new BookShelfRecord(1001, "山海行记", "", "", 1, 4), uid);
            return null;
        });
        BookShelfRecord inFolder = new BookShelfRecord(1003, "南巷小馆", "", "", 1, 3);
        shelf.updateFolderName(Collections.singletonList(inFolder), "美食", uid);
        idleUntil(() -> "美食".equals(onWorker(() -> shelf.findRecord(1003, "", uid)).folderName));

        List<BookShelfRecord> stored = shelfAfterRestart(uid);
        assertEquals(2, stored.size());
        for (BookShelfRecord record : stored) {
            assertEquals("uploaded records are marked synced", 0, record.status);
        }
        assertEquals(2, server.store().shelfSize(uid));
        assertTrue(server.store().shelfFolder(uid, 1003).equals("美食"));
    }

    @Test
    public void aRemovedBookLeavesLocallyOnceTheServerKnows() throws Exception {
        long uid = signIn();
        BookShelfManager shelf = BookShelfManager.getInstance();
        BookShelfRecord record = new BookShelfRecord(1002, "星港来信", "", "", 1, 3);
        onWorker(() -> {
            shelf.addRecordSync(record, uid);
            shelf.deleteRecords(Collections.singletonList(new BookShelfRecord(1002, "星港来信", "", "", 1, 3)), uid);
            return null;
        });
        assertTrue(shelfAfterRestart(uid).isEmpty());
        assertEquals(0, server.store().shelfSize(uid));
    }

    @Test
    public void aReadingRecordIsOneRowPerBookAndSurvivesARestart() throws Exception {
        long uid = signIn();
        ReadingRecord first = new ReadingRecord();
        first.uid = uid;
        first.bookId = 1001;
        first.path = "";
        first.chapterId = 100101;
        first.latestChapterIdx = 1;
        ReadingRecord later = new ReadingRecord();
        later.uid = uid;
        later.bookId = 1001;
        later.path = "";
        later.chapterId = 100102;
        later.paragraphIndex = 3;
        later.latestChapterIdx = 2;
        onWorker(() -> {
            ReadProgressManager.getInstance().saveRecord(first);
            ReadProgressManager.getInstance().saveRecord(later);
            return null;
        });
        List<ReadingRecord> rows = onWorker(() -> reopen().getChapterDao().findAllByUid(uid));
        assertEquals(1, rows.size());
        assertEquals(100102, rows.get(0).chapterId);
        assertEquals(3, rows.get(0).paragraphIndex);
        assertEquals(2, (long) onWorker(() -> ReadProgressManager.getInstance().getReadProgress(uid, 1001, "")));
        assertNull(onWorker(() -> ReadProgressManager.getInstance().getRecord(uid, 1002, "")));
    }
}
