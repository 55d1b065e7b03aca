package com.meizu.media.ebook.controller;

import android.support.annotation.Nullable;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.model.BookContentManager;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.txt.TxtChapter;

/**
 * The ways a screen opens the reader: at a bookmark, a chapter, a table-of-contents entry, a TXT
 * chapter, a shelf book, or a store book (optionally at a chapter).
 */
public interface BookReadingController {
    void startBookReadingActivity(Bookmark bookmark);

    void startBookReadingActivity(BookContentManager.Chapter chapter, ContextParam contextParam);

    void startBookReadingActivity(TOCTree.Reference chapterRef);

    void startBookReadingActivity(TxtChapter txtChapter);

    void startBookReadingActivityMZBook(BookshelfRecord record);

    void startBookReadingActivityLocal(BookshelfRecord record);

    void startBookReadingActivity(long bookId, @Nullable Long catalogId, boolean goPurchase, ContextParam contextParam);
}
