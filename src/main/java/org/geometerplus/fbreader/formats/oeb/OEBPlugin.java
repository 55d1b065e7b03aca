package org.geometerplus.fbreader.formats.oeb;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;

/**
 * Text-engine core: EPUB files. The native reader of this format is not available: its books have no
 * cover, their title is the file name, and reading their text fails.
 */
public class OEBPlugin extends NativeFormatPlugin {
    public OEBPlugin() {
        super("ePub");
    }

    @Override
    public void readMetaInfo(Book book) throws BookReadingException {
        if (book.getTitle() == null) {
            book.setTitle(book.File.getShortName());
        }
    }

    @Override
    public void readModel(BookModel model) throws BookReadingException {
        throw new BookReadingException("EPUB is not supported", model.Book.File);
    }
}
