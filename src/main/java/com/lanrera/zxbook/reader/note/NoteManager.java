/*
 * Keeps one process-wide instance that reads and writes notes through the app database's note DAO.
 * After each single-note add, update or delete, it tells the registered listeners on the calling
 * thread.
 */
package com.lanrera.zxbook.reader.note;

import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's notes and highlights of a book (Room book_note) and who listens to their changes. */
public class NoteManager {

    public interface NoteChangeListener {
        void onNotesAdded(BookNoteModel... notes);

        void onNotesChanged(BookNoteModel... notes);

        void onNotesDeleted(BookNoteModel... notes);
    }

    private static final NoteManager INSTANCE = new NoteManager();
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    private final List<NoteChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static NoteManager getInstance() {
        return INSTANCE;
    }

    public void addListener(NoteChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NoteChangeListener listener) {
        listeners.remove(listener);
    }

    public List<BookNoteModel> loadNotes(long userId, BookModel book) {
        return loadNotesByRange(userId, book.getBookId(), book.getBookPath());
    }

    public List<BookNoteModel> loadNotesByRange(long userId, long bookId, String bookPath) {
        // A null path becomes an empty string, since binding NULL would match no row in the DAO's
        // bookPath = ? filter.
        return AppDatabase.getInstance().getBookNoteDao().findByBook(userId, bookId, bookPath == null ? "" : bookPath);
    }

    public void addNote(BookNoteModel note) {
        // The new row id goes back into the model, so later update and delete calls, which match
        // on _id, find this row.
        note.id = AppDatabase.getInstance().getBookNoteDao().insert(note);
        for (NoteChangeListener listener : listeners) {
            listener.onNotesAdded(note);
        }
    }

    public void updateNote(BookNoteModel note) {
        // modifyTime is stamped before the write, so the stored row and the listeners see the same
        // time.
        note.modifyTime = System.currentTimeMillis();
        AppDatabase.getInstance().getBookNoteDao().update(note);
        for (NoteChangeListener listener : listeners) {
            listener.onNotesChanged(note);
        }
    }

    public void deleteNote(BookNoteModel note) {
        AppDatabase.getInstance().getBookNoteDao().delete(note);
        for (NoteChangeListener listener : listeners) {
            listener.onNotesDeleted(note);
        }
    }
}
