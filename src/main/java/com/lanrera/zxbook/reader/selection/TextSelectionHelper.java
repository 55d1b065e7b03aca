/*
 * Tracks a text selection on the reader's current page and turns it into stored notes. Touch
 * positions are mapped to reading positions through the current page slot's getPositionAt; when
 * that returns null, presses and drags are ignored. Each change redraws the page, and the menu set
 * through show is shown when a selection ends or a note is tapped. Notes are read from the book
 * and searched by position, while adding, updating and deleting go through NoteManager on an I/O
 * thread. show must be called before any menu appears.
 */
package com.lanrera.zxbook.reader.selection;

import android.graphics.Rect;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.note.NoteManager;
import com.lanrera.zxbook.reader.render.PageLayout;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The text selection on the current page: a long press starts it, drags move its ends, and when it
 * ends the selection menu shows. Highlights and notes made from it are kept by NoteManager.
 */
public class TextSelectionHelper {
    private final BaseReader reader;
    private final ReaderActivity activity;
    /**
     * Null until show is called and again after release; every use checks it.
     */
    private SelectionMenu menu;
    /**
     * The selection being made or the note region last shown, or null when there is none.
     */
    private TextRegion selection;

    public TextSelectionHelper(BaseReader reader, ReaderActivity activity) {
        this.reader = reader;
        this.activity = activity;
    }

    public void show(SelectionMenu menu) {
        this.menu = menu;
    }

    public boolean hasSelection() {
        return selection != null && !selection.isEmpty();
    }

    public void clearSelection() {
        selection = null;
        if (menu != null) {
            menu.hide();
        }
    }

    /**
     * Unlike clearSelection, this also redraws the page so the highlight disappears at once.
     */
    public void cancelSelection() {
        clearSelection();
        reader.refreshPageView();
    }

    /**
     * The base PageLayout returns null here, so on slots that don't override it, no selection can
     * start or move.
     */
    private ReadPosition positionAt(float x, float y) {
        PageLayout page = reader.getPageInfo();
        return page == null ? null : page.getPositionAt((int) x, (int) y);
    }

    public void onLongPress(float x, float y) {
        ReadPosition position = positionAt(x, y);
        if (position == null) {
            return;
        }
        // Starts as a zero-length region at the pressed position; drags then move either end.
        selection = new TextRegion();
        selection.setStartPosition(position);
        selection.setEndPosition(position);
        reader.refreshPageView();
    }

    /**
     * Ignored until a long press has created a selection, or when the drag lands on no position.
     */
    public void onDragSelection(float x, float y, boolean isStart) {
        ReadPosition position = positionAt(x, y);
        if (selection == null || position == null) {
            return;
        }
        if (isStart) {
            selection.setStartPosition(position);
        } else {
            selection.setEndPosition(position);
        }
        reader.refreshPageView();
    }

    /**
     * Moves only the end of the selection.
     */
    public void onSelectionDrag(float x, float y) {
        onDragSelection(x, y, false);
    }

    public void onSelectionEnd() {
        if (hasSelection() && menu != null) {
            menu.showFor(selection);
        }
    }

    /**
     * Changes the given region in place and makes it the current selection; a null region or
     * position leaves everything as it was.
     */
    public void updateSelection(TextRegion region, ReadPosition position) {
        if (region != null && position != null) {
            region.setEndPosition(position);
            selection = region;
        }
    }

    public void setSelection(TextRegion region) {
        selection = region;
    }

    /** Keeps the region as a highlight of the book. */
    public void addSelection(TextRegion region) {
        BookModel book = reader.getBookInfo();
        if (book == null || region == null || region.isEmpty()) {
            return;
        }
        // The align fields copy the start position.
        BookNoteModel note = new BookNoteModel();
        note.uid = reader.getBookId();
        note.bookId = book.getBookId();
        note.bookPath = book.getBookPath();
        note.text = reader.getText(region);
        // Creation and modification times share one timestamp.
        note.createTime = note.modifyTime = System.currentTimeMillis();
        ReadPosition start = region.getStartPosition();
        ReadPosition end = region.getEndPosition();
        note.startChapterId = note.alignChapterId = start.chapterId;
        note.startParagraphIndex = note.alignParagraphIndex = start.paragraphIndex;
        note.startElementIndex = note.alignElementIndex = start.elementIndex;
        note.startCharIndex = note.alignCharIndex = start.charIndex;
        note.endChapterId = end.chapterId;
        note.endParagraphIndex = end.paragraphIndex;
        note.endElementIndex = end.elementIndex;
        note.endCharIndex = end.charIndex;
        // The write runs in the background, and the selection is cleared at once without waiting
        // for it to finish.
        run(() -> NoteManager.getInstance().addNote(note));
        clearSelection();
    }

    public void updateNote(TextRegion region) {
        // Notes are matched by start position alone, so when two notes share a start, the first in
        // the book's list is used.
        BookNoteModel note = findNote(region);
        if (note != null) {
            run(() -> NoteManager.getInstance().updateNote(note));
        }
    }

    public void deleteNote(TextRegion region) {
        BookNoteModel note = findNote(region);
        if (note != null) {
            run(() -> NoteManager.getInstance().deleteNote(note));
        }
        // Clears the selection even when no matching note was found.
        clearSelection();
    }

    /** The highlight or note drawn at (x, y), if any. */
    public TextRegion getSelectionAt(float x, float y) {
        ReadPosition position = positionAt(x, y);
        BookModel book = reader.getBookInfo();
        if (position == null || book == null) {
            return null;
        }
        // Returns the first note in the book's order whose rebuilt region contains the position,
        // as a new region object rather than the note.
        for (BookNoteModel note : book.getNotes()) {
            TextRegion region = regionOf(note);
            if (region.containsPosition(position)) {
                return region;
            }
        }
        return null;
    }

    public void showNoteRects(TextRegion region, List<Rect> rects) {
        selection = region;
        if (menu != null) {
            menu.showFor(region);
        }
    }

    public boolean isSelectionAnimating() {
        return false;
    }

    public void release() {
        clearSelection();
        menu = null;
    }

    private BookNoteModel findNote(TextRegion region) {
        BookModel book = reader.getBookInfo();
        if (book == null || region == null) {
            return null;
        }
        for (BookNoteModel note : book.getNotes()) {
            // Compares with ReadPosition.equals against positions rebuilt from the note's stored
            // start fields.
            if (regionOf(note).getStartPosition().equals(region.getStartPosition())) {
                return note;
            }
        }
        return null;
    }

    private static TextRegion regionOf(BookNoteModel note) {
        // Builds fresh positions on every call, so changing the returned region never changes the
        // note.
        ReadPosition start = new ReadPosition();
        start.chapterId = note.startChapterId;
        start.paragraphIndex = note.startParagraphIndex;
        start.elementIndex = note.startElementIndex;
        start.charIndex = note.startCharIndex;
        ReadPosition end = new ReadPosition();
        end.chapterId = note.endChapterId;
        end.paragraphIndex = note.endParagraphIndex;
        end.elementIndex = note.endElementIndex;
        end.charIndex = note.endCharIndex;
        TextRegion region = new TextRegion();
        region.setStartPosition(start);
        region.setEndPosition(end);
        return region;
    }

    private static void run(Runnable work) {
        // The work runs on an I/O thread and errors are only logged. The subscription is not kept,
        // so the work cannot be cancelled and may finish after release.
        Completable.fromRunnable(work).subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> Logger.e("TextSelectionHelper", "note", error));
    }
}
