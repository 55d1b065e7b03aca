/*
 * Declares what a book-format reader must supply: metadata, uids, language and encoding detection,
 * the text model, the cover, the annotation and its encodings. Each plugin is bound at
 * construction to one file type string, which supportedFileType returns unchanged. Book-level
 * reads signal failure with BookReadingException, while the cover and annotation are read from a
 * file rather than a book.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Text-engine core: reads one book format into a book model.
 */
public abstract class FormatPlugin {
    private final String myFileType;

    protected FormatPlugin(String fileType) {
        myFileType = fileType;
    }

    public final String supportedFileType() {
        return myFileType;
    }

    public abstract void readMetaInfo(Book book) throws BookReadingException;

    public abstract void readUids(Book book) throws BookReadingException;

    public abstract void detectLanguageAndEncoding(Book book) throws BookReadingException;

    public abstract void readModel(BookModel model) throws BookReadingException;

    public abstract ZLImage readCover(ZLFile file);

    public abstract String readAnnotation(ZLFile file);

    public abstract EncodingCollection supportedEncodings();
}
