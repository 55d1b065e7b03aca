/*
 * Holds one open book's state in the reader: the ordered chapter list, a reading record that
 * stores the current position, bookmarks, notes, the selection and the cursor. Chapter lookups
 * scan the list by id, and the current chapter is the one named by the record's chapter id. Every
 * position query finds the chapter that holds the position and asks it for page indexes, pages or
 * the next position, so answers exist only for chapters that are laid out. setReadingRecord must
 * come before getPageLoader, and before saveProgress or getReadPosition can have any effect.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.model.context.ChapterContext;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.ReadPageImpl;

import org.geometerplus.zlibrary.text.view.TextBuildTraverser;

import java.util.ArrayList;
import java.util.List;

/**
 * A book open in the reader: its chapters in reading order, where the reader stands (the reading
 * record), its bookmarks and notes, the selection and whether it is on the shelf. Positions are
 * resolved by the chapter that holds them; page questions go to the current chapter.
 */
public abstract class Book implements BookModel, BookInfo {
    /**
     * Reading order is list order; indexes, next and previous all come from each chapter's place
     * in this list.
     */
    private final List<Chapter> chapters = new ArrayList<>();
    private final List<BookmarkRecord> bookmarks = new ArrayList<>();
    private final List<BookNoteModel> notes = new ArrayList<>();
    private ReadingRecord readingRecord;
    private TextRegion selection;
    private TextRegion cursor;
    private boolean inShelf;
    private boolean loaded;
    private boolean forceDownload;
    private long lastReadTime;

    public abstract long getId();

    public abstract String getName();

    public abstract BookFormat getFormat();

    /** 0 free, otherwise the book must be paid for (by book or by chapter). */
    public abstract int getChargeType();

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public BookFormat getBookFormat() {
        return getFormat();
    }

    public boolean isInShelf() {
        return inShelf;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public long getLastReadTime() {
        return lastReadTime;
    }

    @Override
    public void setTime(long time) {
        lastReadTime = time;
    }

    /**
     * Throws until setReadingRecord has been called, so callers must open the book first.
     */
    @NonNull
    @Override
    public ReadingRecord getPageLoader() {
        if (readingRecord == null) {
            throw new IllegalStateException("no reading record yet");
        }
        return readingRecord;
    }

    @Override
    public void setReadingRecord(@NonNull ReadingRecord record) {
        readingRecord = record;
    }

    /** Where the reader stands, from the reading record; null before the book is opened. */
    public ReadPosition getReadPosition() {
        if (readingRecord == null) {
            return null;
        }
        // A new copy each time, so changing it does not move the record.
        ReadPosition position = new ReadPosition();
        position.chapterId = readingRecord.chapterId;
        position.paragraphIndex = readingRecord.paragraphIndex;
        position.elementIndex = readingRecord.elementIndex;
        position.charIndex = readingRecord.charIndex;
        return position;
    }

    @Override
    public ReadPosition getCurrentPosition() {
        return getReadPosition();
    }

    @Override
    public void saveProgress(long chapterId, ReadPosition position) {
        // Without a record, saving does nothing.
        if (readingRecord != null) {
            readingRecord.chapterId = chapterId;
            readingRecord.paragraphIndex = position.paragraphIndex;
            readingRecord.elementIndex = position.elementIndex;
            readingRecord.charIndex = position.charIndex;
            Chapter chapter = getChapterById(chapterId);
            if (chapter != null) {
                readingRecord.chapterName = chapter.getName();
                // The name and the 1-based index are updated only for a chapter in this book, e.g.
                // the third chapter stores 3.
                readingRecord.latestChapterIdx = indexOfChapter(chapter) + 1;
            }
        }
    }

    @Override
    public TextRegion getSelection() {
        return selection;
    }

    @Override
    public void setSelection(TextRegion selection) {
        this.selection = selection;
    }

    @Override
    public TextRegion getCursor() {
        return cursor;
    }

    @Override
    public void setHighlight(TextRegion region) {
        cursor = region;
    }

    @NonNull
    @Override
    public List<BookNoteModel> getNotes() {
        // The live list; callers that change it change the book's notes.
        return notes;
    }

    @NonNull
    @Override
    public List<BookNoteModel> getHighlights() {
        List<BookNoteModel> highlights = new ArrayList<>();
        for (BookNoteModel note : notes) {
            // A highlight is a note with null or empty text; the result is a new list on each
            // call.
            if (note.note == null || note.note.isEmpty()) {
                highlights.add(note);
            }
        }
        return highlights;
    }

    @NonNull
    @Override
    public List<BookmarkRecord> getBookmarks() {
        return bookmarks;
    }

    /** The reader marks a page: the user, the chapter's name and the page's text; BookmarkManager keeps it and tells the reader. */
    @Override
    public void addBookmark(long uid, String chapterName, String mark, ReadPosition position) {
        BookmarkManager.getInstance().addRecord(uid, this, position, chapterName, mark, "");
    }

    @NonNull
    @Override
    public PageLayout getPageLayout() {
        // A new layout wraps this book on each call.
        return new ReadPageImpl(this);
    }

    // ---- chapters ----

    @NonNull
    @Override
    public List<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public Chapter addChapter(Chapter chapter) {
        chapters.add(chapter);
        return chapter;
    }

    @Override
    public int getChapterCount() {
        return chapters.size();
    }

    @Override
    public Chapter getChapterByIndex(int index) {
        // An index out of range gives null, which makes first and last chapter null for a book
        // with no chapters.
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    @Override
    public Chapter getChapterById(long chapterId) {
        // A linear scan that returns the first chapter with the id.
        for (Chapter chapter : chapters) {
            if (chapter.getChapterId() == chapterId) {
                return chapter;
            }
        }
        return null;
    }

    public Chapter getChapter(long chapterId) {
        return getChapterById(chapterId);
    }

    @Override
    public int getChapterIndexById(long chapterId) {
        return indexOfChapter(getChapterById(chapterId));
    }

    @Override
    public int indexOfChapter(Chapter chapter) {
        // Uses the list's equals-based indexOf; a null chapter gives -1.
        return chapter == null ? -1 : chapters.indexOf(chapter);
    }

    @Override
    public Chapter getFirstChapter() {
        return getChapterByIndex(0);
    }

    @Override
    public Chapter getLastChapter() {
        return getChapterByIndex(chapters.size() - 1);
    }

    @Override
    public Chapter getNextChapter(Chapter chapter) {
        int index = indexOfChapter(chapter);
        // A chapter not in the book gives null, and the last chapter gives null because index + 1
        // is out of range.
        return index < 0 ? null : getChapterByIndex(index + 1);
    }

    public Chapter getPreviousChapter(Chapter chapter) {
        int index = indexOfChapter(chapter);
        // Both the first chapter and an unknown chapter give null.
        return index <= 0 ? null : getChapterByIndex(index - 1);
    }

    /** The chapter after the current one; null at the end. */
    public Chapter getNextChapter() {
        return getNextChapter(getCurrentChapter());
    }

    public Chapter getPreviousChapter() {
        return getPreviousChapter(getCurrentChapter());
    }

    /** The chapter of the reading position, else the first one. */
    @Override
    public Chapter getCurrentChapter() {
        ReadPosition position = getReadPosition();
        Chapter chapter = position == null ? null : getChapterById(position.chapterId);
        // Returns null only when the book has no chapters.
        return chapter != null ? chapter : getFirstChapter();
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    /** The offset of the last chapter's start in the book's text; 0 without chapters. */
    @Override
    public long getTotalChars() {
        Chapter last = getLastChapter();
        return last == null ? 0 : last.getOffset();
    }

    // ---- positions and pages ----

    private Chapter chapterOf(ReadPosition position) {
        return position == null ? null : getChapterById(position.chapterId);
    }

    @Override
    public ReadPosition getPositionAt(int pageIndex) {
        Chapter chapter = getCurrentChapter();
        return chapter == null ? null : chapter.getPositionAt(pageIndex);
    }

    @Override
    public int getCurrentPageIndex() {
        Chapter chapter = getCurrentChapter();
        ReadPosition position = getReadPosition();
        // With no position or no chapter the page index is 0.
        return chapter == null || position == null ? 0 : chapter.getPageIndexOf(position);
    }

    @Override
    public int getPageIndexOf(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        // -1 when the position's chapter is not in this book.
        return chapter == null ? -1 : chapter.getPageIndexOf(position);
    }

    @Nullable
    @Override
    public PageInfo findPage(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        if (chapter == null || chapter.getPages() == null) {
            return null;
        }
        // A linear scan over the chapter's laid-out pages; a chapter with no pages yet gives null.
        for (PageInfo page : chapter.getPages()) {
            if (page.containsPosition(position)) {
                return page;
            }
        }
        return null;
    }

    /** Whether the position is on the book's first page (no page before it), as isAtEnd is for its last. */
    @Override
    public boolean isVisible(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        // True only when the position's chapter is the first chapter and its page index is at most
        // 0.
        return chapter != null && chapter == getFirstChapter() && chapter.getPageIndexOf(position) <= 0;
    }

    @Override
    public boolean isValidPosition(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        // Valid means the chapter is known and reports a page index of at least 0 for the
        // position.
        return chapter != null && chapter.getPageIndexOf(position) >= 0;
    }

    @Override
    public boolean containsRegion(TextRegion region) {
        // Both ends must be valid, and an empty region is never contained.
        return region != null && !region.isEmpty() && isValidPosition(region.getStartPosition())
                && isValidPosition(region.getEndPosition());
    }

    @Override
    public boolean isAtEnd(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        // True only in the last chapter when that chapter finds no next position.
        return chapter != null && chapter == getLastChapter() && chapter.findNextPosition(position) == null;
    }

    /** The text of the laid-out page that holds the position; empty without one. */
    @Override
    public String getPageText(ReadPosition position) {
        Chapter chapter = chapterOf(position);
        int index = chapter == null ? -1 : chapter.getPageIndexOf(position);
        // Text needs a chapter that carries a text model and a laid-out page for the position;
        // otherwise the result is empty.
        if (!(chapter instanceof ChapterContext) || index < 0 || ((ChapterContext) chapter).getTextModel() == null) {
            return "";
        }
        PageInfo page = chapter.getPages().get(index);
        TextBuildTraverser traverser = new TextBuildTraverser(((ChapterContext) chapter).getTextModel());
        // Collects the text between the page's start and end positions in the chapter's text
        // model.
        traverser.traverse(page.getStartPosition(), page.getEndPosition());
        return traverser.getText();
    }
}
