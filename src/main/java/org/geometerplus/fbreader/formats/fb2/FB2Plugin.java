package org.geometerplus.fbreader.formats.fb2;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;

/**
 * Text-engine core: FB2 files. The native reader of this format is not available: its books have no
 * cover, their title is the file name, and reading their text fails.
 */
public class FB2Plugin extends NativeFormatPlugin {
    public FB2Plugin() {
        super("fb2");
    }

    @Override
    public void readMetaInfo(Book book) throws BookReadingException {
        if (book.getTitle() == null) {
            book.setTitle(book.File.getShortName());
        }
    }

    @Override
    public void readModel(BookModel model) throws BookReadingException {
        throw new BookReadingException("FB2 is not supported", model.Book.File);
    }
}
