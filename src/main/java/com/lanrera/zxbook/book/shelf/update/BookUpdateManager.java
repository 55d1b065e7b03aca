package com.lanrera.zxbook.book.shelf.update;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the online books of a user's shelf for chapters added since the shelf last saw them
 * and stores how many each has (the count the shelf shows on the cover).
 */
public class BookUpdateManager {
    private static final BookUpdateManager INSTANCE = new BookUpdateManager();

    public static BookUpdateManager getInstance() {
        return INSTANCE;
    }

    /** Runs on the caller's (worker) thread; a book whose detail can't be had is skipped. */
    public void checkUpdate(long uid) {
        List<BookShelfRecord> updated = new ArrayList<>();
        for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(uid)) {
            if (record.bookId <= 0) {
                continue;
            }
            BookDetailChargeBean detail = BookManager.getInstance().getBookDetail(record.bookId, true);
            if (detail != null && detail.lastChapterInBookIdx > record.lastUpdateChapter) {
                record.updateChapters += detail.lastChapterInBookIdx - record.lastUpdateChapter;
                record.lastUpdateChapter = detail.lastChapterInBookIdx;
                updated.add(record);
            }
        }
        if (!updated.isEmpty()) {
            AppDatabase.getInstance().getBookShelfDao().update(updated);
            Logger.d("BookUpdateManager", updated.size() + " books have new chapters");
        }
    }
}
