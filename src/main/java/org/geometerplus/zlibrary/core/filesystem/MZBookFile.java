/*
 * Describes one chapter of a book by numeric ids, not by a location on disk. The extension is
 * fixed to "mzb" so that the mzb file type accepts it. The filesystem overrides report a file that
 * always exists and is not a directory, with no parent, an empty path and long name, zero size,
 * and a null physical file and input stream, so no bytes are read through this object. It also
 * carries a saved text position and a flag saying whether that stored position is in use.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MZBookFile extends ZLFile {
    private long bookId;
    private long chapterId;
    private String bookName;
    private String chapterName;
    private ZLTextPosition bookMark;
    private boolean usingStoredPosition;

    /**
     * Does not set chapterName, so it stays null until setChapterName runs, and MZBook's title
     * would otherwise be null.
     */
    public MZBookFile(long bookId, String bookName, long chapterId) {
        usingStoredPosition = false;
        setBookId(bookId);
        // Matches FileTypeMZNovel.acceptsFile, which compares the extension to "mzb" ignoring
        // case.
        setExtension("mzb");
        setBookName(bookName);
        setChapterId(chapterId);
        // The short name is the book name plus the suffix, e.g. "Novel" gives "Novel.mzb"; a null
        // name gives "null.mzb".
        setMyShortName(bookName + ".mzb");
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public ZLFile getParent() {
        return null;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
        return null;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * get ChapterId
     */
    public long getChapterId() {
        return chapterId;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Callers get null, not a stream, so chapter content must be obtained some other way.
        return null;
    }

    @Override
    public String getLongName() {
        return "";
    }

    public boolean isUsingStoredPosition() {
        return usingStoredPosition;
    }

    public void setUsingStoredPosition(boolean usingStoredPosition) {
        this.usingStoredPosition = usingStoredPosition;
    }

    public ZLTextPosition getBookMark() {
        return bookMark;
    }

    /**
     * Stores the given position reference as is; it stays null until first set.
     */
    public void setBookMark(ZLTextPosition myModel) {
        this.bookMark = myModel;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String name) {
        this.chapterName = name;
    }
}
