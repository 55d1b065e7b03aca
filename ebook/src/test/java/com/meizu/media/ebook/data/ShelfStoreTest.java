/*
 * Drives the app's data layer under Robolectric. setUp starts the content server, takes the
 * application and injects its component into a built EBookActivity, and each test then uses that
 * activity's managers. The tests write through those managers, run FlowManager.init again as a
 * restart would, and read back with the record classes' static loaders, so every check covers what
 * the database kept. Some writes finish off the test thread, so await idles the main looper
 * between checks until the rows appear.
 */
package com.meizu.media.ebook.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.ServerApi;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ebookserver.EbookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local store of the program as it runs: the application's own start initialises the database
 * and the managers, which the test takes from the component as a screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStoreTest {
    private EBookApplication app;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started first, so requests made by the managers in the tests can reach it.
        EbookServer.start();
        app = (EBookApplication) RuntimeEnvironment.getApplication();
        // The activity is only built, never taken through its lifecycle; the component's inject
        // call supplies the managers that the tests read through its getters.
        activity = Robolectric.buildActivity(EBookActivity.class).get();
        app.getEBookComponent().inject(activity);
    }

    /**
     * Polls the condition for up to 2400 rounds, each idling the main looper and then sleeping 25
     * ms, so at most about 2400 × 25 ms = 60 s of real sleep. It stops as soon as the condition
     * holds. The closing assertTrue checks the condition once more, so a timeout fails the test
     * instead of returning quietly.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int round = 0; round < 2400 && !condition.call(); round++) { // a minute: this package's clock is Robolectric's
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * Pulls the book's detail, then stores the cached book-detail content for the same id, as a
     * detail screen does. It returns the pulled value, whose name and cp_id the tests use.
     */
    private ServerApi.BookDetail.Value openDetail(long bookId) {
        BookContentManager content = activity.getBookContentManager();
        ServerApi.BookDetail.Value detail = content.pullContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        content.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        return detail;
    }

    @Test
    public void aSavedBookIsOnTheShelfAfterARestart() {
        assertEquals("The Lantern Road", openDetail(1001).name);
        assertTrue(activity.getBookReadingManager().saveToBookshelf(1001, null, false));

        // Re-initialising DBFlow as a restart would, so the load below reads rows from the
        // database.
        FlowManager.init(new FlowConfig.Builder(app).build());

        // No account was added in this test, so getUid gives the id used when nobody is signed in,
        // and the shelf is read for that id.
        List<BookshelfRecord> shelf = BookshelfRecord.loadUserAllBook(activity.getAuthorityManager().getUid());
        assertEquals(1, shelf.size());
        assertEquals("The Lantern Road", shelf.get(0).bookName);
        // An onShelf of 1 marks the saved row as being on the shelf.
        assertEquals(1, shelf.get(0).onShelf);
    }

    @Test
    public void readingPositionAndProgressAreKeptAndReported() throws Exception {
        // Signing in first ties the shelf row, the reading record and the progress report to uid
        // 4242.
        shadowOf(AccountManager.get(app)).addAccount(new Account("4242", "com.meizu.account"));
        assertTrue(activity.getAuthorityManager().flymeAuthenticate("token-1", true));
        ServerApi.BookDetail.Value detail = openDetail(1002);
        BookReadingManager reading = activity.getBookReadingManager();
        assertTrue(reading.saveToBookshelf(1002, null, false));
        String uid = activity.getAuthorityManager().getUid();
        List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(1002, uid, detail);
        // Index 1 is the second chapter, so one whole chapter lies before the reading position.
        BookContentManager.Chapter second = chapters.get(1);

        // Passes 50 as the position within the chapter, and 4 and 7 as the paragraph and
        // character, which the assertions below read back. chapters.size() lets the progress be
        // spread over the whole book.
        reading.recordReading(1002, second.getId(), second.getName(), 50, 0, false, second, chapters.size(),
                4, 2, 7, false, null);

        // the report reaches the server and clears the pending mark
        await(() -> BookshelfRecord.loadUserMZBook(1002, uid).reportStatus == 0);
        // The reading record is also written off the test thread, so the test waits for it before
        // the restart.
        await(() -> ReadingRecord.loadLatest(1002, uid) != null);
        FlowManager.init(new FlowConfig.Builder(app).build());
        ReadingRecord record = reading.getReadingRecord(1002);
        assertEquals(second.getId(), record.currentChapterId);
        assertEquals(4, record.currentParagraph);
        assertEquals(7, record.currentChar);
        BookshelfRecord book = BookshelfRecord.loadUserMZBook(1002, uid);
        // Progress counts the finished chapter as 100 and the current one as 50, divided by the
        // chapter count. With 3 chapters that is 100/3 + 50/3 = 33.33 + 16.67 = 50, checked to
        // within 0.001.
        assertEquals(100f / chapters.size() + 50f / chapters.size(), book.readProgress, 0.001f);
    }

    @Test
    public void theContentCacheHoldsDownloadedChapterText() throws Exception {
        ServerApi.BookDetail.Value detail = openDetail(1001);
        List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance()
                .loadChapterList(1001, activity.getAuthorityManager().getUid(), detail);
        BookContentManager.Chapter third = chapters.get(2);
        BookReadingManager reading = activity.getBookReadingManager();
        // The chapter starts with no stored text, so the later true can only come from the
        // download.
        assertFalse(reading.isChapterDownloaded(third.getId()));

        ChineseAllDownloadManager downloads = activity.getChineseAllDownloadManager();
        // its pipelines subscribe on their own threads; a request before that is dropped
        java.lang.reflect.Field emitter = ChineseAllDownloadManager.class.getDeclaredField("smallBatchEmitter");
        // The field is private, so reflection has to open it before await can read it.
        emitter.setAccessible(true);
        // Waits until the manager has set its emitter, so the download request below is not
        // dropped.
        await(() -> emitter.get(downloads) != null);
        // Requests only the third chapter, as a chapter download, with the cp_id taken from the
        // detail.
        downloads.downloadBook(1001, Collections.singletonList(third), downloads.DOWNLOAD_TYPE_CHAPTER, detail.cp_id, false);

        await(() -> reading.isChapterDownloaded(third.getId()));
        ChapterContent stored = ChapterContent.loadByChapterId(third.getId());
        // The row is flagged as encoded and its raw content lacks the chapter's opening words,
        // while getChapterContent returns the readable text that begins with them.
        assertTrue(stored.encoded);
        assertFalse(stored.content.contains("By morning"));
        assertTrue(reading.getChapterContent(third.getId()).startsWith("By morning the road was under water"));

        // after a restart without network the catalogue comes from the disk cache, the text from the database
        BookCatalogManager.getInstance().release();
        FlowManager.init(new FlowConfig.Builder(app).build());
        // Points requests at port 9 on this machine, so the server cannot answer the loads below.
        System.setProperty(EbookServer.BASE_PROPERTY, "http://127.0.0.1:9");
        try {
            List<BookContentManager.Chapter> offline = BookCatalogManager.getInstance()
                    .loadChapterList(1001, activity.getAuthorityManager().getUid(), detail);
            // The book's three chapters come back without the server, and the third still counts
            // as downloaded.
            assertEquals(3, offline.size());
            assertTrue(offline.get(2).isDownloaded());
            assertTrue(reading.getChapterContent(offline.get(2).getId()).startsWith("By morning"));
        } finally {
            // This runs even when an offline assertion fails, so the server is started again for
            // the tests that follow.
            EbookServer.start();
        }
    }

    @Test
    public void aPurchaseRecordIsKeptEncryptedAndOpensThePaidChapters() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("8282", "com.meizu.account"));
        assertTrue(activity.getAuthorityManager().flymeAuthenticate("token-2", true));
        ServerApi.BookDetail.Value detail = openDetail(1002);
        // Pulls the order information for book 1002 while user 8282 is signed in.
        ServerApi.OrderRecord.Value order = activity.getBookContentManager()
                .pullContent(BookContentManager.ContentType.ORDER_INFO, 1002);
        // kept as the book detail screen keeps the purchase record it loads
        OrderRecordRepository.getInstance().saveRecord(new BookOrderRecord(1002, "8282", order.purchased, order.ids));
        // The row may not exist right after saveRecord returns, so the test waits until a
        // BookOrderRecord can be read.
        await(() -> new com.raizlabs.android.dbflow.sql.language.Select().from(BookOrderRecord.class).querySingle() != null);

        // Releasing the repository and re-initialising DBFlow leave only the database row for the
        // checks below.
        OrderRecordRepository.getInstance().release();
        FlowManager.init(new FlowConfig.Builder(app).build());

        BookOrderRecord stored = new com.raizlabs.android.dbflow.sql.language.Select().from(BookOrderRecord.class).querySingle();
        // The raw column holds no plain true.
        assertFalse(stored.content.contains("true"));
        // After the restart, isBookPaid still answers true from the kept record.
        assertTrue(activity.getBookReadingManager().isBookPaid(1002));
        List<BookContentManager.Chapter> chapters = BookCatalogManager.getInstance().loadChapterList(1002, "8282", detail);
        BookContentManager.Chapter last = chapters.get(chapters.size() - 1);
        // The last chapter carries a price, yet isChapterNeedPay reports no payment needed for
        // this purchased book.
        assertTrue(last.getPrice() > 0);
        assertFalse(activity.getBookReadingManager().isChapterNeedPay(1002, last));
    }
}
