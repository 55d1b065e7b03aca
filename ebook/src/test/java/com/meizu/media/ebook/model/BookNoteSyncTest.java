/*
 * Drives a reading note's round trip through BookNoteManager against the content server that
 * EbookServer.start() brings up. The test reaches the manager inside an injected BookNoteFragment
 * by reflection and signs the user in through the shadowed AccountManager. It then saves a
 * BookThoughtData locally, hands it to addNewNote, and polls until a server-assigned noteId is
 * written back into the local row. serverNotes reads the server's list over a separate client that
 * carries only a uid header, so it sees what another device of that user would. Deletion goes
 * through onNoteDeleted and is checked on both sides by polling.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.fragment.BookNoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.ebookserver.EbookServer;

import static com.meizu.media.ebook.data.ShelfStoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reading note written while signed in is kept on the server; deleting it removes it there and here. */
@RunWith(RobolectricTestRunner.class)
public class BookNoteSyncTest {

    /**
     * Issues a blocking GET with the uid header and the book_id parameter. SyncHttpClient finishes
     * before returning, so handler.getData() is already filled when the loop runs. Returns note
     * ids in the server's order, and an empty list when the server keeps no note for the book.
     */
    private static List<Long> serverNotes(String uid, long bookId) {
        SyncHttpClient other = new SyncHttpClient();
        other.addHeader("uid", uid);
        RequestParams params = new RequestParams();
        params.put("book_id", String.valueOf(bookId));
        GsonHttpResponseHandler<HttpResult<ServerApi.GetBookNoteList.Value>> handler =
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<ServerApi.GetBookNoteList.Value>>() {});
        other.get(ServerApi.GetBookNoteList.getUrl(), params, handler);
        List<Long> ids = new ArrayList<>();
        for (ServerApi.GetBookNoteList.BookNoteSyncItem item : handler.getData().value.thoughts) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void aNoteIsKeptOnTheServerUntilDeleted() throws Exception {
        EbookServer.start();
        EBookApplication app = (EBookApplication) RuntimeEnvironment.getApplication();
        BookNoteFragment screen = new BookNoteFragment();
        app.getEBookComponent().inject(screen);
        // mBookNoteManager is private and is filled by the inject call above, so reflection
        // reaches the same manager instance the screen would use.
        Field field = BookNoteFragment.class.getDeclaredField("mBookNoteManager");
        field.setAccessible(true);
        BookNoteManager notes = (BookNoteManager) field.get(screen);
        // Registers the account first, then authenticates with a token built from the same uid;
        // the assertion stops the test if sign-in fails.
        shadowOf(AccountManager.get(app)).addAccount(new Account("7272", "com.meizu.account"));
        assertTrue(notes.authorityManager.flymeAuthenticate("token-7272", true));

        // as the reader saves a note on a selection
        BookThoughtData note = new BookThoughtData();
        note.uid = "7272";
        note.bookId = 1001;
        note.chapterId = 100101;
        note.startParagraph = 1;
        note.endParagraph = 1;
        note.endElement = 6;
        note.originalText = "seven, where there had always been six";
        note.note = "a new lantern";
        note.isOnline = BookThoughtData.ONLINE;
        note.createTime = System.currentTimeMillis();
        note.lastUpdateTime = note.createTime;
        // The row is saved locally before addNewNote, so the later loads by uid, book and chapter
        // find it. The await below treats a noteId of 0 as not yet synced.
        note.save();
        notes.addNewNote(note, true);

        // Polls until the first local note for uid 7272, book 1001 and chapter 100101 carries a
        // nonzero noteId, which shows that the upload finished and its id was written back.
        await(() -> BookThoughtData.loadMZBookThought("7272", 1001, 100101).get(0).noteId != 0);
        BookThoughtData stored = BookThoughtData.loadMZBookThought("7272", 1001, 100101).get(0);
        assertEquals("a new lantern", stored.note);
        // The server must hold exactly one note for the book, and its id must equal the locally
        // stored noteId.
        assertEquals(java.util.Collections.singletonList(stored.noteId), serverNotes("7272", 1001));

        notes.onNoteDeleted(stored);
        // The server and the local store are polled separately because each applies the deletion
        // on its own schedule. The lookup by the former noteId must return null.
        await(() -> serverNotes("7272", 1001).isEmpty());
        await(() -> BookThoughtData.getBookNoteById(stored.noteId) == null);
    }
}
