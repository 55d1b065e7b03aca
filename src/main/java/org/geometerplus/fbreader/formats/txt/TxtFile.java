/*
 * Describes a text book by id, display name and filesystem path, plus a flag saying whether
 * chapter headings should be detected. Its ZLFile overrides report a plain file that exists, with
 * no parent, no physical file, no stream and size 0. Readers open getPath() themselves instead of
 * using getInputStream.
 */
package org.geometerplus.fbreader.formats.txt;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

public class TxtFile extends ZLFile {

	public static final String ExtentionName = "txt";
	/**
	 * Works out to ".txt"; the constructor appends it to the book name.
	 */
	public static final String DirectoryExtentionName = '.' + ExtentionName;
	private long bookId;
	private String path;
	private String bookName;
	private boolean needChapters;

	public TxtFile(long bookId, String bookName, String path,
			boolean hasChapters) {
		setBookId(bookId);
		setExtension(ExtentionName);
		setBookName(bookName);
		this.path = path;
		// Short name is the book name with the extension, e.g. "novel" gives "novel.txt".
		setMyShortName(bookName + DirectoryExtentionName);
		// The plugin reads this through isNeedChapters to decide whether lines are tested against
		// the heading patterns.
		needChapters = hasChapters;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Bytes are not served through this method; the plugin maps the file at getPath()
		// directly.
		return null;
	}

	@Override
	public String getLongName() {
		return getPath();
	}

	@Override
	public ZLFile getParent() {
		return null;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public ZLPhysicalFile getPhysicalFile() {
		return null;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public long size() {
		// Size is reported as 0; the plugin takes the real length from java.io.File instead.
		return 0;
	}

	/**
	 * @param bookId
	 *            the bookId to set
	 */
	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	/**
	 * @return the bookId
	 */
	public long getBookId() {
		return bookId;
	}

	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * @param bookName
	 *            the bookName to set
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

    public boolean isNeedChapters() {
        return needChapters;
    }
}
