/*
 * Declares the data a reader view reads and updates for one open book. This covers identity and
 * format, the chapter list with first, last, next and previous navigation, the current position
 * and selection, notes, highlights, bookmarks and reading progress. Positions are ReadPosition
 * values and ranges are TextRegion values. Callers resolve these to chapters and pages through
 * lookups by chapter id, chapter index and page index.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.render.PageLayout;

import java.util.List;

/**
 * 描述书籍相关的数据
 */
public interface BookModel {

    long getBookId();

    String getTitle();

    /**
     * Annotated with BookDetailChargeBean's Type int-def, so only that annotation's constants
     * should be returned.
     */
    @BookDetailChargeBean.Type
    int getBookType();

    BookFormat getBookFormat();

    String getBookPath();

    ReadPosition getCurrentPosition();

    TextRegion getSelection();

    TextRegion getCursor();

    @NonNull
    List<BookNoteModel> getNotes();

    @NonNull
    List<BookNoteModel> getHighlights();

    ReadPosition getPositionAt(int pageIndex);

    @NonNull
    List<BookmarkRecord> getBookmarks();

    /**
     * Returns the same ReadingRecord type that setReadingRecord takes, and is declared never null.
     */
    @NonNull
    ReadingRecord getPageLoader();

    /**
     * Declared to throw UnsupportedOperationException, so callers must be ready for a model that
     * has no page layout.
     */
    @NonNull
    PageLayout getPageLayout() throws UnsupportedOperationException;

    int getCurrentPageIndex();

    boolean isVisible(ReadPosition position);

    /**
     * 整本书是否读完了
     */
    boolean isFinished();

    int getChapterCount();

    /**
     * 获取指定序列的章节
     *
     * @param index 章节序列
     */
    Chapter getChapterByIndex(int index);

    void addBookmark(long chapterId, String chapterName, String fileName, ReadPosition position);

    void saveProgress(long chapterId, ReadPosition position);

    Chapter getChapterById(long chapterId);

    int getChapterIndexById(long chapterId);

    /**
     * Unlike the list getters this is nullable, so callers must handle a position that maps to no
     * page.
     */
    @Nullable
    PageInfo findPage(ReadPosition position);

    void setSelection(TextRegion selection);

    void setHighlight(TextRegion selection);

    boolean isValidPosition(ReadPosition position);

    boolean containsRegion(TextRegion region);

    int getPageIndexOf(ReadPosition position);

    /**
     * Takes a load flag like Chapter.setLoaded, but applies it at book level.
     */
    void setLoaded(boolean loaded);

    long getTotalChars();

    String getPageText(ReadPosition position);

    /**
     * 书籍的当前所在的章节
     */
    Chapter getCurrentChapter();

    Chapter addChapter(Chapter chapter);

    @NonNull
    List<Chapter> getChapters();

    Chapter getFirstChapter();

    Chapter getLastChapter();

    /**
     * 计算章节下一个章节
     */
    Chapter getNextChapter(Chapter chapter);

    Chapter getPreviousChapter(Chapter chapter);

    boolean isAtEnd(ReadPosition position);

    int indexOfChapter(Chapter chapter);

    long getLastReadTime();

    void setTime(long time);

    void setReadingRecord(@NonNull ReadingRecord pageLoader);
}
