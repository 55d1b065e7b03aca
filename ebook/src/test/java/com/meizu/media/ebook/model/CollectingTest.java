/*
 * Checks that CollectingManager and AttendingManager carry a user's favourites and follows to the
 * content server and the local store, and that undoing them clears both. setUp starts the server,
 * builds and injects an EBookActivity and signs in uid 8282, so each test works with a fresh
 * signed-in activity. serverIds reads a list the way another device would, through a separate
 * blocking client, while storedIds reads what the activity keeps locally. One test takes the
 * server out of service to force a failed favourite, then runs the manager's retry work until the
 * book arrives.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.ebookserver.EbookServer;

import static com.meizu.media.ebook.data.ShelfStoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and follows: kept on the server for the user and in the local store, undone alike. */
@RunWith(RobolectricTestRunner.class)
public class CollectingTest {
    /**
     * Rebuilt in setUp before each test; its getters supply the managers under test.
     */
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        EbookServer.start();
        EBookApplication app = (EBookApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(EBookActivity.class).get();
        app.getEBookComponent().inject(activity);
        shadowOf(AccountManager.get(app)).addAccount(new Account("8282", "com.meizu.account"));
        assertTrue(activity.getAuthorityManager().flymeAuthenticate("token-8282", true));
    }

    /**
     * Blocking GET of a favourite or follow list for uid 8282; these tests pass type "1" for books
     * and "2" for authors. Both kinds of list are parsed as FavoriteList.Value, and the ids are
     * copied into a new list.
     */
    private static List<Long> serverIds(String url, String type) {
        SyncHttpClient other = new SyncHttpClient();
        other.addHeader("uid", "8282");
        RequestParams params = new RequestParams();
        params.put("type", type);
        GsonHttpResponseHandler<HttpResult<ServerApi.FavoriteList.Value>> handler =
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<ServerApi.FavoriteList.Value>>() {});
        other.get(url, params, handler);
        return new ArrayList<>(handler.getData().value.ids);
    }

    /**
     * Reads the ids that the BookContentManager keeps locally for the given content type; every
     * call here passes 0 as the second argument.
     */
    private List<Long> storedIds(BookContentManager.ContentType type) {
        ServerApi.FavoriteList.Value value = activity.getBookContentManager().getStoreContent(type, 0);
        return value.ids;
    }

    @Test
    public void aFavouriteBookIsKeptUntilUndone() throws Exception {
        CollectingManager collecting = activity.getCollectingManager();
        ServerApi.Book book = new ServerApi.Book();
        book.id = 1004;
        // The server list and the local id list are polled separately because each is updated on
        // its own. The cached book list must then start with book 1004.
        collecting.collect(1004, CollectingManager.TYPE_BOOK, false, true, book);
        await(() -> serverIds(ServerApi.FavoriteList.getUrl(), "1").contains(1004L));
        await(() -> storedIds(BookContentManager.ContentType.COLLECTED_BOOK_IDS).contains(1004L));
        assertEquals(1004, collecting.getCachedBook(BookContentManager.ContentType.COLLECTED_BOOK_LIST).books.get(0).id);

        // The same call with the third flag true undoes the favourite. Once the server list is
        // empty, the local id list is expected to be empty at once, without polling.
        collecting.collect(1004, CollectingManager.TYPE_BOOK, true, false, book);
        await(() -> serverIds(ServerApi.FavoriteList.getUrl(), "1").isEmpty());
        assertTrue(storedIds(BookContentManager.ContentType.COLLECTED_BOOK_IDS).isEmpty());
    }

    @Test
    public void aFavouriteTheServerMissedIsSentAgain() throws Exception {
        CollectingManager collecting = activity.getCollectingManager();
        ServerApi.Book book = new ServerApi.Book();
        book.id = 1005;
        // While out of service the server fails the request. The test waits for the exact log
        // message "book 1005 collect fail" as proof that the failure path ran.
        EbookServer.setOutOfService(true);
        try {
            collecting.collect(1005, CollectingManager.TYPE_BOOK, false, false, book);
            await(() -> ShadowLog.getLogs().stream().anyMatch(log -> "book 1005 collect fail".equals(log.msg)));
        } finally {
            // Service is restored in finally, so a failed wait cannot leave the server down for
            // later tests.
            EbookServer.setOutOfService(false);
        }
        // the program's service starts the manager's retries
        collecting.startWork();
        // startWork, called just before this, begins the retries that resend the missed favourite.
        // stopWork in finally ends them whether or not the book reaches the server.
        try {
            await(() -> serverIds(ServerApi.FavoriteList.getUrl(), "1").contains(1005L));
        } finally {
            collecting.stopWork();
        }
    }

    @Test
    public void aFollowedAuthorIsKeptUntilUnfollowed() throws Exception {
        AttendingManager attending = activity.getAttendingManager();
        // Following author 2 is checked on the server list of type "2" and in the manager's cached
        // ATTENDED_AUTHOR_IDS.
        attending.attend(2, AttendingManager.TYPE_AUTHOR, false, true, "Mara Vell");
        await(() -> serverIds(ServerApi.AttendedList.getUrl(), "2").contains(2L));
        assertTrue(attending.getCachedContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS).ids.contains(2));

        // With the third flag true the follow is undone, and both the server list and the cached
        // ids must end up empty.
        attending.attend(2, AttendingManager.TYPE_AUTHOR, true, true, "Mara Vell");
        await(() -> serverIds(ServerApi.AttendedList.getUrl(), "2").isEmpty());
        assertTrue(attending.getCachedContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS).ids.isEmpty());
    }
}
