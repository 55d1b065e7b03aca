/*
 * Checks two client paths against the local content server that the base class starts. The first
 * path is the shelf service: it reads, writes and deletes shelf entries for a signed-in user,
 * checked both through the client's parsed reply and through the server's own store. The second
 * path is the ad loader: it gets its position rules, then reports its failure through the listener
 * only after the main looper has run.
 */
package com.lanrera.zxbook;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.user.shelf.BookShelfBean;
import com.lanrera.zxbook.user.shelf.BookShelfService;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf kept on the server for a user, and ads answering "no ad" later, never at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShelfAndAdsTest extends ZxTestBase {

    @Test
    public void theShelfOnTheServerFollowsUploadsAndDeletions() throws Exception {
        BookShelfService shelf = ApiServiceFactory.getInstance().create(BookShelfService.class);
        // Before signIn the base class leaves uid at -1 and the token null, so the pull must
        // report failure; blockingFirst waits for the first emission on the worker thread.
        assertFalse("no shelf without a user", onWorker(() -> shelf.pullShelfBooks().blockingFirst()).isSuccess());
        long reader = signIn();
        // Only the first entry carries a chapter and a folder, and the second entry is deleted
        // next, so exactly the first should remain on the shelf.
        String json = "[{\"bookId\":1001,\"chapterId\":100102,\"folderName\":\"在读\"},{\"bookId\":1003}]";
        assertTrue(onWorker(() -> shelf.addOrUpdateShelfBooks(RequestBody.create(MediaType.parse("application/json"), json)).getValue()));
        assertTrue(onWorker(() -> shelf.delShelfBooks(Collections.singletonList("1003")).getValue()));
        // The upload sent no name or last-chapter index, so the asserted name and index must have
        // been filled in from the server's book data.
        List<BookShelfBean> books = onWorker(() -> shelf.pullShelfBooks().blockingFirst().getValue());
        assertEquals(1, books.size());
        assertEquals("山海行记", books.get(0).name);
        assertEquals("在读", books.get(0).folderName);
        assertEquals(100102, books.get(0).chapterId);
        assertEquals(4, books.get(0).lastChapterInBookIdx);
        // Reads the server's store directly for this uid, so the count does not depend on how the
        // client parsed the reply.
        assertEquals(1, server.store().shelfSize(reader));
    }

    @Test
    public void anAdRequestAnswersNoAdOnTheMainThreadLater() throws Exception {
        AdRuleConfigManager rules = AdRuleConfigManager.getInstance();
        // The rules arrive asynchronously; the wait below pumps the main looper until the
        // interstitial position has a config, and loading before that would not reach the point
        // this test checks.
        rules.updateConfig(true);
        idleUntil(() -> rules.getAdConfig(PositionCode.interstitial) != null);
        // A one-element array lets the anonymous listener write a result that the test method can
        // read after the callback.
        final String[] error = new String[1];
        FeedAdConfig config = new FeedAdConfig();
        config.setPositionCode(PositionCode.interstitial);
        config.setListener(new ZXFeedAdListener() {
            @Override public void onAdViewCreated(List<View> views, AdRequest request) { }
            @Override public void onAdFreeClicked() { }
            @Override public void onAdRequest() { }
            @Override public void onAdRequestSuccess(AdRequest request) { }
            @Override public void onAdRequestError(int code, String message, AdRequest request) {
                error[0] = message;
            }
            @Override public void onAdExposed() { }
            @Override public void onAdClicked() { }
            @Override public void onAdStats(String event, Map<String, String> params) { }
        });
        AdLoader.load(config);
        // This is checked right after load and before the looper runs, so a non-null value would
        // mean the error was delivered inside the load call itself.
        assertNull("answered synchronously", error[0]);
        idleUntil(() -> error[0] != null);
        assertEquals("no ad", error[0]);
    }
}
