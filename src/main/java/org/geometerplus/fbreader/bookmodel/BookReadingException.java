package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Text-engine core: a book file that could not be read.
 */
public class BookReadingException extends Exception {
    public final ZLFile File;

    public BookReadingException(String message, ZLFile file) {
        super(message);
        File = file;
    }

    public BookReadingException(Exception cause, ZLFile file) {
        super(cause);
        File = file;
    }
}
