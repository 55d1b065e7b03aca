/*
 * A Book whose id, file and title come from a TxtFile. getBookId reads the id from the file each
 * time, so a later setBookId on that file is seen here.
 */
package org.geometerplus.fbreader.formats.txt;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;

public class TxtBook extends Book {

	private TxtReader reader;

	/**
	 * @return the reader
	 */
	public TxtReader getReader() {
		return reader;
	}

	/**
	 * @param reader
	 *            the reader to set
	 */
	public void setReader(TxtReader reader) {
		this.reader = reader;
	}

	public TxtBook(TxtFile file) throws BookReadingException {
		super(file.getBookId(), file, file.getBookName(),
				null, null);
		setTitle(file.getBookName());
	}

	public long getBookId() {
		// Casts the inherited File field back to TxtFile. This holds because the constructor
		// passes a TxtFile.
		return ((TxtFile) File).getBookId();
	}
}
