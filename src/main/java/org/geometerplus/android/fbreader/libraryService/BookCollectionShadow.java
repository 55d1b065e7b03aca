package org.geometerplus.android.fbreader.libraryService;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Text-engine core: the books opened in this process and their bookmarks (held in memory).
 */
public class BookCollectionShadow implements IBookCollection {
    private final List<Book> myBooks = new ArrayList<Book>();
    private final List<Bookmark> myBookmarks = new ArrayList<Bookmark>();

    public synchronized void addBook(Book book) {
        if (book != null && !myBooks.contains(book)) {
            myBooks.add(book);
        }
    }

    @Override
    public synchronized Book getBookById(long id) {
        for (Book book : myBooks) {
            if (book.getId() == id) {
                return book;
            }
        }
        return null;
    }

    @Override
    public synchronized Book getBookByFile(ZLFile file) {
        for (Book book : myBooks) {
            if (book.File.equals(file)) {
                return book;
            }
        }
        return null;
    }

    public synchronized void saveBookmark(Bookmark bookmark) {
        myBookmarks.add(bookmark);
    }

    public synchronized List<Bookmark> bookmarks(long bookId) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        for (Bookmark bookmark : myBookmarks) {
            if (bookmark.getBookId() == bookId) {
                list.add(bookmark);
            }
        }
        return list;
    }

    @Override
    public synchronized void deleteBookmark(Bookmark bookmark) {
        myBookmarks.remove(bookmark);
    }

    public synchronized void removeBook(long bookId) {
        for (int i = myBooks.size() - 1; i >= 0; --i) {
            if (myBooks.get(i).getId() == bookId) {
                myBooks.remove(i);
            }
        }
    }

    public synchronized void deleteBookmarks(long bookId) {
        myBookmarks.removeAll(bookmarks(bookId));
    }
}
