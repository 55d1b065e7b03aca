/*
 * Holds what the reader knows about one book: the file, which never changes after construction,
 * plus an id, title, language, encoding, authors, the two store ids, whether the book is whole,
 * and a chapter list for linked EPUB books. Format code fills the mutable fields through the
 * setters. updateFrom copies another instance's values into this one, so code that holds an
 * existing object sees the new ones; the file and the chapter list are not copied.
 */
package org.geometerplus.fbreader.book;

import com.meizu.media.ebook.dangdang.formate.epub.EPubLinkChapter;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Text-engine core: a book opened in the reader: its file, ids and title.
 */
public class Book {
    public final ZLFile File;
    private long myId;
    private String myTitle;
    private String myLanguage;
    private String myEncoding;
    private List<Author> myAuthors;
    private String myCpBookId;
    private long myServerBookId;
    /**
     * A book counts as whole until setFullBook(false) marks it as partial.
     */
    private boolean myIsFullBook = true;
    private List<EPubLinkChapter> myEPubLinkChapters = new ArrayList<EPubLinkChapter>();

    public Book(long id, ZLFile file, String title, String encoding, String language) throws BookReadingException {
        // A book can't exist without a file; the exception carries no file either.
        if (file == null) {
            throw new BookReadingException("no file", null);
        }
        myId = id;
        File = file;
        myTitle = title;
        myEncoding = encoding;
        myLanguage = language;
    }

    public long getId() {
        return myId;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }

    public String getLanguage() {
        return myLanguage;
    }

    public String getEncodingNoDetection() {
        return myEncoding;
    }

    public List<Author> authors() {
        // With no authors yet, a new empty list is returned each time, so adding to it doesn't
        // change the book; once authors exist, the book's own list is returned.
        return myAuthors != null ? myAuthors : new ArrayList<Author>();
    }

    public void addAuthor(Author author) {
        if (myAuthors == null) {
            myAuthors = new ArrayList<Author>();
        }
        myAuthors.add(author);
    }

    public String getCpBookId() {
        return myCpBookId;
    }

    public void setCpBookId(String cpBookId) {
        myCpBookId = cpBookId;
    }

    public long getServerBookId() {
        return myServerBookId;
    }

    public void setServerBookId(long serverBookId) {
        myServerBookId = serverBookId;
    }

    public boolean isFullBook() {
        return myIsFullBook;
    }

    public void setFullBook(boolean fullBook) {
        myIsFullBook = fullBook;
    }

    public List<EPubLinkChapter> getDangChapters() {
        return myEPubLinkChapters;
    }

    public void setEPubLinkChapters(List<EPubLinkChapter> chapters) {
        // Null becomes an empty list, so getDangChapters never returns null.
        myEPubLinkChapters = chapters != null ? chapters : new ArrayList<EPubLinkChapter>();
    }

    /** Takes the title, ids and authors of another copy of this book. */
    public void updateFrom(Book book) {
        // Null and this same object are skipped, since there is nothing to copy.
        if (book == null || book == this) {
            return;
        }
        myId = book.myId;
        myTitle = book.myTitle;
        myLanguage = book.myLanguage;
        myEncoding = book.myEncoding;
        // The author list is shared with the other book, not copied, so later addAuthor calls on
        // either book change both.
        myAuthors = book.myAuthors;
        myCpBookId = book.myCpBookId;
        myServerBookId = book.myServerBookId;
        myIsFullBook = book.myIsFullBook;
    }
}
