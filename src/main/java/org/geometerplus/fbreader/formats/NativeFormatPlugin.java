/*
 * Gives formats read by a native engine defaults for everything except readMetaInfo and readModel,
 * which a subclass must still implement.
 */
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Text-engine core: a format read by a native engine; the plugin of the format overrides what it reads.
 */
public abstract class NativeFormatPlugin extends FormatPlugin {
    protected NativeFormatPlugin(String fileType) {
        super(fileType);
    }

    /**
     * Does nothing, so the book's uids, language and encoding are left as they were.
     */
    @Override
    public void readUids(Book book) throws BookReadingException {
    }

    @Override
    public void detectLanguageAndEncoding(Book book) throws BookReadingException {
    }

    /**
     * No cover is read, so callers get null; the annotation below behaves the same.
     */
    @Override
    public ZLImage readCover(ZLFile file) {
        return null;
    }

    @Override
    public String readAnnotation(ZLFile file) {
        return null;
    }

    /**
     * A new, empty collection on every call, so no encodings are offered for choice.
     */
    @Override
    public EncodingCollection supportedEncodings() {
        return new EncodingCollection();
    }
}
