package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.Room;

import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.common.db.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The shelf screens' work through BookShelfManager and the program's zxbook.db: books added, one
 * moved into a folder and one removed are still so when the database is opened again, and the
 * server shelf of the user follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookShelfManagerTest extends ZxTestBase {
    private static final int[] SHOWN = {0, 1};
    private static final int[] ALL_TYPES = {0, 1, 2, 3};

    @Test
    public void addedMovedAndRemovedBooksAreKeptAcrossARestartAndOnTheServer() throws Exception {
        long reader = signIn();
        BookShelfManager shelf = BookShelfManager.getInstance();
        BookShelfRecord first = new BookShelfRecord(1001, "山海行记", "", null, 1, 0);
        BookShelfRecord second = new BookShelfRecord(1002, "星港来信", "", null, 1, 0);
        onWorker(() -> {
            shelf.addRecordSync(first, reader);
            shelf.addRecordSync(second, reader);
            shelf.addRecordSync(new BookShelfRecord(1001, "山海行记", "", null, 1, 0), reader);
            return true;
        });
        assertEquals("a book already on the shelf is not added twice", 2, onWorker(() -> shelf.getRecords(reader)).size());

        shelf.moveToFolder(Collections.singletonList(first), "在读", reader);
        shelf.removeRecord(second, reader);
        idleUntil(() -> server.store().shelfSize(reader) == 1 && "在读".equals(server.store().shelfFolder(reader, 1001)));

        // The file the program's zxbook.db is (the managers keep the first instance of a test run).
        String file = onWorker(() -> AppDatabase.getInstance().getOpenHelper().getReadableDatabase().getPath());
        AppDatabase reopened = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, file)
                .allowMainThreadQueries().build();
        List<BookShelfRecord> kept = reopened.getBookShelfDao().queryByStatusAndType(reader, SHOWN, ALL_TYPES);
        reopened.close();
        assertEquals(1, kept.size());
        assertEquals(1001, kept.get(0).bookId);
        assertEquals("在读", kept.get(0).folderName);

        try {
            shelf.sync(-1L).blockingFirst();
            fail("a shelf without a user is not synced");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("not login"));
        }
    }
}
