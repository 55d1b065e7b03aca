package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextWritablePlainModel;

/**
 * Text-engine core: an opened book: its text model and table of contents.
 */
public class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();
    protected ZLTextModel myBookTextModel;

    public BookModel(Book book) {
        Book = book;
        reset();
    }

    public ZLTextModel getTextModel() {
        return myBookTextModel;
    }

    /** Starts an empty text model (before a chapter or file is read into it). */
    public void reset() {
        myBookTextModel = new ZLTextWritablePlainModel(Book != null ? String.valueOf(Book.getId()) : null,
                Book != null ? Book.getLanguage() : null, 1024, 65536);
        TOCTree.clear();
    }
}
