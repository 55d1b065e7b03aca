/*
 * Each public method takes the calling Activity. Most build an intent through ReadingActivity's
 * factory methods; TOC and TXT chapters instead move the running FBReaderApp directly. The
 * injected BookReadingManager is consulted only for a store book opened without a chapter and with
 * no latest reading record. Fields are injected after construction, so they are not usable in the
 * constructor.
 */
package com.meizu.media.ebook.controller;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.TxtChapter;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import javax.inject.Inject;

/**
 * Opens the reader for the screens that implement BookReadingController. Store books, bookmarks,
 * catalog chapters and notes start ReadingActivity with the matching start intent; a TOC entry or
 * a TXT chapter moves the open book (the catalog screens sit over the reader and close after).
 */
public class BookReadingControllerHelper {
    /**
     * Null until the members injector fills it; used only as the fallback source of a reading
     * record.
     */
    @Inject
    BookReadingManager bookReadingManager;

    @Inject
    public BookReadingControllerHelper() {
    }

    public void startBookReadingActivity(Activity activity, Bookmark bookmark) {
        activity.startActivity(ReadingActivity.makeIntentForBookmark(activity, bookmark));
    }

    public void startBookReadingActivity(Activity activity, BookContentManager.Chapter chapter, ContextParam contextParam) {
        activity.startActivity(ReadingActivity.makeIntentForCatalog(activity, chapter, contextParam));
    }

    public void startBookReadingActivity(Activity activity, TOCTree.Reference reference) {
        // Acts on the running reader instead of starting a screen.
        gotoParagraph(reference.ParagraphIndex);
    }

    public void startBookReadingActivity(Activity activity, TxtChapter txtChapter) {
        gotoParagraph(txtChapter.getChapterStartParagraph());
    }

    private void gotoParagraph(int paragraphIndex) {
        FBReaderApp readerApp = FBReaderApp.Instance();
        // With no reader instance or no book view, the jump is silently dropped.
        if (readerApp != null && readerApp.BookTextView != null) {
            // Goes to the start of the paragraph (element 0, char 0). reset drops the cached pages
            // so repaint draws the new spot, and storePosition saves it as the reading position.
            readerApp.BookTextView.gotoPosition(paragraphIndex, 0, 0);
            readerApp.getViewWidget().reset();
            readerApp.getViewWidget().repaint();
            readerApp.storePosition();
        }
    }

    public void startBookReadingActivity(Activity activity, ZLTextPosition position, BookThoughtData note) {
        activity.startActivity(ReadingActivity.makeIntentForPosition(activity, position, note));
    }

    /** A local file on the shelf: PDF or another local format. */
    public void startBookReadingActivityLocal(Activity activity, BookshelfRecord record) {
        ContextParam param = new ContextParam(ContextParam.EntryType.BOOKSHELF, 0L);
        // The extension check ignores case, so "Book.PDF" opens in the PDF reader. A null path or
        // any other extension goes to the general local reader.
        if (record.path != null && record.path.toLowerCase().endsWith(".pdf")) {
            activity.startActivity(ReadingActivity.makeStartIntentForPdf(activity, record, param));
        } else {
            activity.startActivity(ReadingActivity.makeStartIntentForBookShelfLocal(activity, record, param));
        }
    }

    public void startBookReadingActivity(Activity activity, long bookId, @Nullable Long catalogId,
                                         boolean goPurchase, ContextParam contextParam, String uid) {
        // Defaults the content provider to CP.CHINESEALL with an empty CP book id.
        startBookReadingActivity(activity, bookId, catalogId, goPurchase, contextParam, CP.CHINESEALL, "", uid);
    }

    /**
     * A store book: at the given chapter from its start, else where the user stopped reading (or at
     * the first chapter of the stored catalog).
     */
    public void startBookReadingActivity(Activity activity, long bookId, @Nullable Long catalogId, boolean goPurchase,
                                         ContextParam contextParam, CP cp, String cpBookId, String uid) {
        // A given catalogId is opened as is. Otherwise chapterId stays 0 unless a reading record
        // supplies one.
        long chapterId = catalogId != null ? catalogId : 0;
        String chapterName = null;
        if (catalogId == null) {
            // The latest record for this uid comes first and the manager's record is only a
            // fallback. With neither, the intent carries chapter 0 and a null name.
            ReadingRecord record = ReadingRecord.loadLatest(bookId, uid);
            if (record == null) {
                record = bookReadingManager.getReadingRecord(bookId);
            }
            if (record != null) {
                chapterId = record.currentChapterId;
                chapterName = record.currentChapterName;
            }
        }
        // The boolean passed on tells ReadingActivity whether the chapter came from the caller
        // rather than from a record.
        activity.startActivity(ReadingActivity.makeStartIntent(activity, bookId, chapterId, chapterName,
                catalogId != null, contextParam, cp, cpBookId, ""));
    }
}
