package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Text-engine core: a book model whose text model a native format plugin hands in.
 */
public class NativeBookModel extends BookModel {
    public NativeBookModel(Book book) {
        super(book);
    }

    public void setBookTextModel(ZLTextModel model) {
        myBookTextModel = model;
    }
}
