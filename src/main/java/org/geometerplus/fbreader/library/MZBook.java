/*
 * Wraps an MZBookFile as a Book, so the library can handle one chapter like any other book. The
 * constructor takes its title from the file's chapter name, which must be set before this object
 * is built. The id getters read back from the file, and the reader stays null until setReader is
 * called.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;

public class MZBook extends Book {
    private MZBookReader reader = null;
    public MZBook(MZBookFile mzFile)
            throws BookReadingException {
        // Passes the chapter id as the first argument and the chapter name as the third, with the
        // last two arguments left null.
        super(mzFile.getChapterId(), mzFile, mzFile.getChapterName(), null, null);
        setTitle(mzFile.getChapterName());
    }

    public MZBookReader getReader() {
        return reader;
    }

    public void setReader(MZBookReader reader) {
        this.reader = reader;
    }

    /**
     * get BookId
     */
    public long getBookId() {
        // The cast relies on File holding the MZBookFile given to the constructor.
        return ((MZBookFile) File).getBookId();
    }

    /**
     * get ChapterId
     */
    public long getChapterId() {
        return ((MZBookFile) File).getChapterId();
    }
}
