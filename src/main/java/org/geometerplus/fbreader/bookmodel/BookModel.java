package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextWritablePlainModel;

/**
 * Text-engine core: an opened book: its text model and table of contents.
 */
public class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();
    protected ZLTextModel myBookTextModel;
    private final List<Bookmark> myBookmarks = new ArrayList<Bookmark>();

    public BookModel(Book book) {
        Book = book;
        reset();
    }

    public ZLTextModel getTextModel() {
        return myBookTextModel;
    }

    /** The bookmarks of the book, as the reader last loaded them. */
    public List<Bookmark> getAllBookmarks() {
        return myBookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        myBookmarks.clear();
        myBookmarks.addAll(bookmarks);
    }

    /** Starts an empty text model (before a chapter or file is read into it). */
    public void reset() {
        myBookTextModel = new ZLTextWritablePlainModel(Book != null ? String.valueOf(Book.getId()) : null,
                Book != null ? Book.getLanguage() : null, 1024, 65536);
        TOCTree.clear();
    }
}
