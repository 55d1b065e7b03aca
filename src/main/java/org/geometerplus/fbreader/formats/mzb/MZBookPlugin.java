/*
 * A format plugin for the "mzb" type. Its real work is in readMetaInfo and readModel; the other
 * overrides return null or do nothing. readModel reuses the MZBookReader singleton, resetting it
 * when the book id changes, and attaches it to the model's book. It picks the chapter to open from
 * the stored bookmark or the file's chapter id. It hands the bookmark to FBReaderApp and then asks
 * the reader to read that chapter.
 */
package org.geometerplus.fbreader.formats.mzb;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.encodings.EncodingCollection;
import org.geometerplus.zlibrary.core.filesystem.MZBookFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MZBookPlugin extends JavaFormatPlugin {
	public MZBookPlugin() {
		super("mzb");
	}

	@Override
	public EncodingCollection supportedEncodings() {
		return null;
	}

	@Override
	public void readUids(Book book) throws BookReadingException {

	}

	@Override
	public void detectLanguageAndEncoding(Book book) throws BookReadingException {

	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public void readMetaInfo(Book book) {
		// The cast requires the book's File to be an MZBookFile. The title is taken from that file
		// object rather than parsed from content.
		MZBookFile mzBookFile = (MZBookFile)book.File;
		book.setTitle(mzBookFile.getBookName());
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}

	@Override
	public void readModel(BookModel model) throws BookReadingException {
		long chapterId = -1;
		MZBookFile mzBookFile = (MZBookFile)model.Book.File;

		MZBookReader mzBookReader = MZBookReader.getInstance();
		if(mzBookReader != null) {
			// For a different book, the reader is reset and fetched again, and the second null
			// check guards that result. For the same book, the reader is kept and only its chapter
			// list is cleared.
			if(mzBookReader.getBookId() != mzBookFile.getBookId()) {
				mzBookReader.reset();
				mzBookReader = MZBookReader.getInstance();
			} else
				mzBookReader.clearChapterList();
			if(mzBookReader != null) {
				mzBookReader.setModel(mzBookFile.getBookId(),model);
				((MZBook) model.Book).setReader(mzBookReader);
				ZLTextPosition bookMark = null;
				// With stored position on, a Bookmark's own chapter id wins. Any other position
				// type, or no bookmark at all, falls back to the file's chapter id, just as when
				// stored position is off.
				if(mzBookFile.isUsingStoredPosition()) {
					if(mzBookFile.getBookMark() != null) {
						bookMark = mzBookFile.getBookMark();
						if (bookMark instanceof Bookmark)
							chapterId = ((Bookmark) bookMark).getMyChapterId();
						else
							chapterId = mzBookFile.getChapterId();
					}
					else
						chapterId = mzBookFile.getChapterId();

				}else{

					chapterId = mzBookFile.getChapterId();
				}

				FBReaderApp fbReaderApp = FBReaderApp.Instance();
				if(fbReaderApp != null) {
					if (mzBookFile.isUsingStoredPosition()) {
						if(bookMark != null){
							// Only a non-null bookmark with stored position on is passed to
							// FBReaderApp, and this happens before readChapter starts.
							fbReaderApp.storePosition(model.Book.getId(), bookMark);
						}
					}
				}

				mzBookReader.readChapter(chapterId);
			}
		}
	}
}
