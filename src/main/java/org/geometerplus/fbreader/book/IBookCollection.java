package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Text-engine core: the books and bookmarks the reader knows.
 */
public interface IBookCollection {
    Book getBookById(long id);

    Book getBookByFile(ZLFile file);

    void deleteBookmark(Bookmark bookmark);
}
