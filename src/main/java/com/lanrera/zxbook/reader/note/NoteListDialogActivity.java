/*
 * Lists the current user's notes for one book and reopens the reader at a tapped note. start packs
 * the book id, title and local path into the intent. onCreate loads the book's rows off the main
 * thread and keeps only those with note text. It fills an adapter whose rows line up with the
 * notes list by index.
 */
package com.lanrera.zxbook.reader.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The notes of the open book as a list over the reader; tapping one reopens the reader at the
 * note's place.
 */
public class NoteListDialogActivity extends AppCompatActivity {
    private Disposable disposable;

    public static void start(Activity activity, BookModel book, ReadPosition position) {
        // A null book opens nothing.
        if (book == null) {
            return;
        }
        // Only a LocalBook has a path. For any other book the extra is null, and NoteManager maps
        // that to an empty string when querying.
        activity.startActivity(new Intent(activity, NoteListDialogActivity.class)
                .putExtra("bookId", book.getBookId())
                .putExtra("title", book.getTitle())
                .putExtra("path", book instanceof LocalBook ? ((LocalBook) book).getPath() : null)
                .putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long bookId = getIntent().getLongExtra("bookId", 0);
        final String title = getIntent().getStringExtra("title");
        final String path = getIntent().getStringExtra("path");
        ListView list = new ListView(this);
        setContentView(list);
        setTitle(title);
        final List<BookNoteModel> notes = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Reopens the reader at the note's start position, not its align position, then finishes
        // so this list is not returned to.
        list.setOnItemClickListener((parent, view, index, id) -> {
            BookNoteModel note = notes.get(index);
            ReadPosition position = new ReadPosition();
            position.chapterId = note.startChapterId;
            position.paragraphIndex = note.startParagraphIndex;
            position.elementIndex = note.startElementIndex;
            position.charIndex = note.startCharIndex;
            ReaderActivity.startWithPosition(this, bookId, path, position, ReaderActivity.Source.SOURCE_NOTES);
            finish();
        });
        // The query runs on the io scheduler and the rows are handled on the main thread, where
        // the adapter may be changed. A failure is only logged and leaves the list empty.
        disposable = Observable.fromCallable(() -> NoteManager.getInstance().loadNotesByRange(UserManager.getInstance().getUserId(), bookId, path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    // notes and the adapter grow together in the same order, so a tapped row index
                    // is also the index of its note.
                    for (BookNoteModel note : loaded) {
                        if (note.isNote()) {
                            notes.add(note);
                            // The first line is the note and the second is the marked text, or
                            // empty when there is none.
                            adapter.add(note.note + "\n" + (TextUtils.isEmpty(note.text) ? "" : note.text));
                        }
                    }
                }, error -> Logger.e("NoteListDialogActivity", "load notes", error));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a load still in flight from filling the adapter of a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
