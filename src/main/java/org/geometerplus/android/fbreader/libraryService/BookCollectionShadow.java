/*
 * Keeps the opened books in an in-memory list, at most one per file, and bookmarks in a second
 * list that is filled for each book on demand from shared preferences. Bookmark methods call load
 * before reading or changing a book's marks, so its stored JSON is merged in once; each change
 * then rewrites that book's whole stored list. Every public method is synchronized on the
 * collection. Before bindToService sets the preferences, or after unbind clears them, nothing is
 * read or written and bookmarks live only in memory.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Text-engine core: the books opened in this process and their bookmarks. The collection lives in
 * the reader's process, so binding connects at once; once bound it keeps each book's bookmarks in the
 * preferences "fbreader_bookmarks" (one JSON list per book id).
 */
public class BookCollectionShadow implements IBookCollection {
    private static final String PREFERENCES = "fbreader_bookmarks";

    /**
     * Opened books in the order they were added; addBook drops an older copy of the same file
     * first.
     */
    private final List<Book> myBooks = new ArrayList<Book>();
    private final List<Bookmark> myBookmarks = new ArrayList<Bookmark>();
    /**
     * Ids of books whose stored bookmarks are already merged into myBookmarks; a second merge
     * would add every stored mark twice.
     */
    private final List<Long> myLoadedBooks = new ArrayList<Long>();
    private final Gson myGson = new Gson();
    private SharedPreferences myPreferences;

    /** Connects the collection; the runnable runs (on the main thread) once it is connected. */
    public synchronized void bindToService(Context context, Runnable onConnected) {
        // The application context keeps the preferences usable after the given activity is gone; a
        // second bind keeps the preferences it already has.
        if (myPreferences == null && context != null) {
            myPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
        if (onConnected != null) {
            // Posted rather than run here, so the callback runs on the main thread and only after
            // this call has returned.
            new Handler(Looper.getMainLooper()).post(onConnected);
        }
    }

    public synchronized boolean checkServiceConnected() {
        return myPreferences != null;
    }

    public synchronized void unbind(Context context) {
        // Clearing the loaded ids together with the bookmarks makes the next bind read every book
        // from preferences again.
        myPreferences = null;
        myLoadedBooks.clear();
        myBookmarks.clear();
    }

    /** Keeps a book that was opened, in place of an earlier copy of the same file. */
    public synchronized void addBook(Book book) {
        if (book == null) {
            return;
        }
        // The loop runs backwards so removing at index i doesn't skip the element that moves into
        // its place.
        for (int i = myBooks.size() - 1; i >= 0; --i) {
            if (myBooks.get(i).File.equals(book.File)) {
                myBooks.remove(i);
            }
        }
        myBooks.add(book);
    }

    public synchronized void removeBook(long bookId) {
        for (int i = myBooks.size() - 1; i >= 0; --i) {
            if (myBooks.get(i).getId() == bookId) {
                myBooks.remove(i);
            }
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

    private void load(long bookId) {
        // Nothing is loaded before binding, and the id is not recorded then, so a later bind still
        // loads it.
        if (myPreferences == null || myLoadedBooks.contains(bookId)) {
            return;
        }
        myLoadedBooks.add(bookId);
        String json = myPreferences.getString(String.valueOf(bookId), null);
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic List<Bookmark> type for Gson.
            List<Bookmark> stored = myGson.fromJson(json, new TypeToken<List<Bookmark>>() {
            }.getType());
            if (stored != null) {
                myBookmarks.addAll(stored);
            }
        }
    }

    private void store(long bookId) {
        if (myPreferences != null) {
            // Writes the book's whole current list under its id, an empty list as "[]"; apply()
            // commits the write in the background.
            myPreferences.edit().putString(String.valueOf(bookId), myGson.toJson(bookmarks(bookId))).apply();
        }
    }

    public synchronized void saveBookmark(Bookmark bookmark) {
        // Loading first merges the stored marks, so store doesn't overwrite them with a list
        // holding only this new one.
        load(bookmark.getBookId());
        myBookmarks.add(bookmark);
        store(bookmark.getBookId());
    }

    public synchronized List<Bookmark> bookmarks(long bookId) {
        load(bookId);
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
        // List.remove drops the first mark equal to this one by book, chapter and position, not
        // only this instance; only marks already in memory can be removed, and nothing is written
        // when none is found.
        if (myBookmarks.remove(bookmark)) {
            store(bookmark.getBookId());
        }
    }

    public synchronized void deleteBookmarks(long bookId) {
        load(bookId);
        // bookmarks(bookId) lists the book's marks, removeAll drops every mark equal to one of
        // them, and the stored list for the book then becomes "[]".
        myBookmarks.removeAll(bookmarks(bookId));
        store(bookId);
    }
}
