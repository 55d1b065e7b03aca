/*
 * Runs bookshelf sync, and the cart and coin calls, against the content server started in setUp.
 * Each test signs in a uid no other test uses, which keeps one test's server data out of another's
 * checks. cloudShelf reads a uid's server shelf through a separate blocking client, as another
 * device would. The shelf tests put books on the shelf through BookContentManager and
 * BookReadingManager, then trigger or wait for the sync and compare the server list with
 * BookshelfRecord rows. The last test reaches the CartManager of a ShoppingCartActivity by
 * reflection and checks the cart reload and the coin balance.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.model.serverapi.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.ebookserver.EbookServer;

import static com.meizu.media.ebook.data.ShelfStoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookshelf cloud sync and the Retrofit client of the program against the local content server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {
    private EBookApplication app;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        EbookServer.start();
        app = (EBookApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(EBookActivity.class).get();
        app.getEBookComponent().inject(activity);
    }

    /**
     * Adds the account to the shadowed AccountManager, then authenticates with a token of the form
     * token-<uid>. The test fails if sign-in does not succeed.
     */
    private void signIn(String uid) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(uid, "com.meizu.account"));
        assertTrue(activity.getAuthorityManager().flymeAuthenticate("token-" + uid, true));
    }

    /** The shelf the server keeps for a user, as another device of that user reads it. */
    private static List<Long> cloudShelf(String uid) {
        // The GET is blocking, so getData() is filled when it is read; the returned ids keep the
        // server's order.
        SyncHttpClient other = new SyncHttpClient();
        other.addHeader("uid", uid);
        GsonHttpResponseHandler<HttpResult<ServerApi.SyncShelfBooks.Value>> handler =
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<ServerApi.SyncShelfBooks.Value>>() {});
        other.get(ServerApi.SyncShelfBooks.getUrl(), handler);
        List<Long> ids = new ArrayList<>();
        for (ServerApi.SyncShelfBooks.ShelfBook book : handler.getData().value.books) {
            ids.add(book.id);
        }
        return ids;
    }

    @Test
    public void signingInMergesTheCloudShelfAndUploadsTheLocalOne() throws Exception {
        // a guest puts a book on the shelf
        BookContentManager content = activity.getBookContentManager();
        // The book's detail is pulled and stored before saveToBookshelf, which the assertion
        // requires to return true. No user is signed in yet at this point.
        content.pullContent(BookContentManager.ContentType.BOOK_DETAIL, 1001);
        content.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, 1001);
        assertTrue(activity.getBookReadingManager().saveToBookshelf(1001, null, false));
        // the user's cloud shelf already holds another book, put there on another device
        SyncHttpClient other = new SyncHttpClient();
        other.addHeader("uid", "5151");
        RequestParams params = new RequestParams();
        // Seeds the server shelf of uid 5151 with book 1003, as an upload from another device
        // would.
        params.put("books", "[{\"id\":1003,\"name\":\"Maps of Small Harbours\",\"shelf_operate_time\":1700000100}]");
        other.post(ServerApi.UpLoadShelfBooks.getUrl(), params,
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<ServerApi.UpLoadShelfBooks.Value>>() {}));
        params = new RequestParams();
        // Reports a reading position for book 1003: progress 40, chapter 100302, paragraph 3. The
        // assertions below expect these values in the local records.
        params.put("books", "[{\"book_id\":1003,\"book_progress\":40,\"chapter_id\":100302,\"paragraph_idx\":3,\"operate_time\":5}]");
        other.post(ServerApi.ReportShelfBooks.getUrl(), params,
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<Integer>>() {}));

        signIn("5151");
        // Sign-in alone is not relied on; this pull starts the merge that uploads the guest's book
        // 1001 and brings book 1003 down.
        activity.getBookShelfManager().pullBookshelfInfos(activity, 1, true, false); // as the bookshelf page does for a signed-in user

        // A server shelf of size 2 means the local 1001 was uploaded next to 1003; the contains
        // check then confirms which book was added.
        await(() -> cloudShelf("5151").size() == 2);
        assertTrue(cloudShelf("5151").contains(1001L));
        List<BookshelfRecord> shelf = BookshelfRecord.loadUserAllMZBook("5151");
        assertEquals(2, shelf.size());
        // An order-free check of the two local ids. With ids 1001 and 1003 the sum less 1001 is
        // 1003 whichever row comes first, while two rows of 1001 would give 1001.
        assertEquals(1003, shelf.get(0).bookId + shelf.get(1).bookId - 1001);
        BookshelfRecord merged = BookshelfRecord.loadUserMZBook(1003, "5151");
        // The merged row must keep the name uploaded from the other device. The reported
        // book_progress of 40 is expected next as a readProgress of 0.4, a hundredth of the value
        // sent.
        assertEquals("Maps of Small Harbours", merged.bookName);
        // a forced pull takes the reading position the other device reported
        assertEquals(0.4f, merged.readProgress, 0.001f);
        // The latest ReadingRecord of book 1003 for the user must carry the chapter and paragraph
        // the other device reported.
        ReadingRecord position = ReadingRecord.loadLatest(1003, "5151");
        assertEquals(100302, position.currentChapterId);
        assertEquals(3, position.currentParagraph);
    }

    @Test
    public void aBookAddedWhileSignedInReachesTheCloudShelf() throws Exception {
        signIn("5353");
        BookContentManager content = activity.getBookContentManager();
        content.pullContent(BookContentManager.ContentType.BOOK_DETAIL, 1002);
        content.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, 1002);
        assertTrue(activity.getBookReadingManager().saveToBookshelf(1002, null, false));

        // No explicit sync call is made; the test only polls the server shelf until book 1002
        // appears.
        await(() -> cloudShelf("5353").contains(1002L));
    }

    @Test
    public void anEmptyShelfIsSeededWithTheServersRecommendations() throws Exception {
        signIn("5252");
        activity.getBookShelfManager().pullBookshelfInfos(activity, 1, true, false);

        // With nothing on the user's shelf, the pull must leave exactly one local book: 1001, with
        // a fromType of 0.
        await(() -> BookshelfRecord.loadUserAllMZBook("5252").size() == 1);
        BookshelfRecord seeded = BookshelfRecord.loadUserAllMZBook("5252").get(0);
        assertEquals(1001, seeded.bookId);
        assertEquals(0, seeded.fromType);
        // a recommended book nobody has read is not uploaded as the user's own
        Thread.sleep(500);
        // Half a second after the pull, the main looper is drained so that any queued upload runs
        // before the server shelf is checked. This negative check can only rule out uploads that
        // happen within that time.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cloudShelf("5252").isEmpty());
    }

    @Test
    public void theRetrofitClientServesTheCartAndTheCoinBalance() throws Exception {
        signIn("8282"); // a user of the data set, with its coins
        ShoppingCartActivity screen = Robolectric.buildActivity(ShoppingCartActivity.class).get();
        app.getEBookComponent().inject(screen);
        // cartManager is private and is set by injection, so reflection reaches the instance the
        // screen would use.
        java.lang.reflect.Field field = ShoppingCartActivity.class.getDeclaredField("cartManager");
        field.setAccessible(true);
        CartManager cart = (CartManager) field.get(screen);
        cart.addToCart(1002, "cart", "Mara Vell", 1);
        await(() -> cart.isInCart(1002));

        // After the local list is cleared, the reload must bring book 1002 back from the server as
        // the only entry. The full-cut lookup for id 1 must then give a fullPrice below
        // Integer.MAX_VALUE.
        cart.clearCartBooks();
        cart.reloadCartBooks();
        await(() -> cart.isInCart(1002));
        assertEquals(1, cart.getCartBooks().size());
        assertTrue(cart.getFullCutById(1).fullPrice < Integer.MAX_VALUE);

        // The balance loaded by the purchase manager must be 500. The same value must also be
        // cached in the sp_book_coin preferences under coin_balance, where the default of -1 would
        // show that the key is absent.
        assertEquals(500, activity.getBookReadingManager().purchaseManager.loadLeftCurrency());
        assertEquals(500, app.getSharedPreferences("sp_book_coin", Context.MODE_PRIVATE).getInt("coin_balance", -1));
    }
}
