package com.meizu.media.ebook.model;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.meizu.media.ebook.Abase;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.ebookserver.EbookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The endpoint families the program calls, through its own client (HttpClientManager, the
 * GsonHttpResponseHandler its loaders use, the ServerApi URLs and value types) against the local
 * content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentServerTest {
    private HttpClientManager clients;

    @Before
    public void setUp() throws Exception {
        EbookServer.start();
        Abase.setContext(RuntimeEnvironment.getApplication());
        clients = new HttpClientManager();
    }

    private <T> T call(boolean post, String url, RequestParams params, TypeToken<HttpResult<T>> type) {
        GsonHttpResponseHandler<HttpResult<T>> handler = new GsonHttpResponseHandler<>(type);
        SyncHttpClient client = clients.getUserSyncClient();
        if (post) {
            client.post(url, params, handler);
        } else {
            client.get(url, params, handler);
        }
        assertFalse(handler.getRawData(), handler.isFailure());
        assertEquals(handler.getRawData(), 200, handler.getData().code);
        return handler.getData().value;
    }

    private static RequestParams params(Object... keysAndValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    @Test
    public void bookDetailCatalogAndChapterText() throws Exception {
        ServerApi.BookDetail.Value book = call(false, ServerApi.BookDetail.getUrl(), params("id", 1001),
                new TypeToken<HttpResult<ServerApi.BookDetail.Value>>() {});
        assertEquals("The Lantern Road", book.name);
        assertEquals("Mara Vell", book.authors.get(0).name);
        assertEquals(3, book.catalogTotal);

        ServerApi.BookCatalog.Value catalog = call(false, ServerApi.BookCatalog.getUrl(),
                params("id", 1001, "offset", 1, "count", 5), new TypeToken<HttpResult<ServerApi.BookCatalog.Value>>() {});
        assertEquals(3, catalog.total);
        assertEquals(2, catalog.free);
        assertEquals(2, catalog.catalogs.size());
        assertEquals(100102, catalog.catalogs.get(0).id);

        ServerApi.DownloadUrls.Value urls = call(true, ServerApi.DownloadUrls.getUrl(),
                params("book_id", 1001, "catalog_ids", "[100103]"), new TypeToken<HttpResult<ServerApi.DownloadUrls.Value>>() {});
        String[] body = new String[1];
        clients.getDeviceSyncClient().get(urls.urls.get(0).url, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                body[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            }
        });
        assertTrue(new JSONObject(body[0]).getString("content").startsWith("By morning the road was under water"));
    }

    @Test
    public void storePagesAreComputedFromTheDataSet() {
        ServerApi.HomePage.Value home = call(false, ServerApi.HomePage.getUrl(), params("channel", 0, "offset", 1, "count", 1),
                new TypeToken<HttpResult<ServerApi.HomePage.Value>>() {});
        assertEquals(3, home.total);
        assertEquals("Mysteries", home.recommendations.get(0).title);
        assertEquals(2, home.recommendations.get(0).books.size());

        ServerApi.CategoryDetail.Value category = call(false, ServerApi.CategoryDetail.getUrl(), params("id", 11),
                new TypeToken<HttpResult<ServerApi.CategoryDetail.Value>>() {});
        assertEquals(3, category.total);

        ServerApi.AuthorDetail.Value author = call(false, ServerApi.AuthorDetail.getUrl(), params("id", 2),
                new TypeToken<HttpResult<ServerApi.AuthorDetail.Value>>() {});
        assertEquals(2, author.books.size());

        ServerApi.ChartDetail.Value chart = call(false, ServerApi.ChartDetail.getUrl(), params("id", 1, "offset", 0, "count", 2),
                new TypeToken<HttpResult<ServerApi.ChartDetail.Value>>() {});
        assertEquals(3, chart.total);
        assertEquals(1004, chart.books.get(0).id);

        ServerApi.FreeLimitList.Value frees = call(false, ServerApi.FreeLimitList.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.FreeLimitList.Value>>() {});
        assertEquals(1003, frees.groups.get(0).limit_books.get(0).id);

        ServerApi.FullCutBookList.Value fullCut = call(false, ServerApi.FullCutBookList.getUrl(), params("id", 1),
                new TypeToken<HttpResult<ServerApi.FullCutBookList.Value>>() {});
        assertEquals("Spend 60, save 10", fullCut.benefitInfo.getTipMessage(6500));
        assertEquals(3, fullCut.total);

        ServerApi.SearchWholeResults.Value search = call(false, ServerApi.SearchWholeResults.getUrl(), params("keyword", "COMPASS"),
                new TypeToken<HttpResult<ServerApi.SearchWholeResults.Value>>() {});
        assertEquals(1, search.ebook.items.size());
        assertEquals("Salt and Compass", search.ebook.items.get(0).title);

        ServerApi.SearchResults.Value found = call(false, ServerApi.SearchResults.getUrl(), params("words", "mara", "count", 1),
                new TypeToken<HttpResult<ServerApi.SearchResults.Value>>() {});
        assertEquals(3, found.total);
        assertEquals(1, found.books.size());
        assertEquals("Mara Vell", found.authors.get(0).name);

        ServerApi.ComboInfo.Value combos = call(false, ServerApi.ComboInfo.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.ComboInfo.Value>>() {});
        assertEquals(300, combos.packages.get(1).presentCurrencyAmount);
    }

    @Test
    public void aNewCommentIsStoredAndListedFirst() {
        clients.setUserProperties(Collections.singletonMap("uid", "7"));
        ServerApi.AddComment.Value added = call(true, ServerApi.AddComment.getUrl(),
                params("comment", "{\"book_id\":1002,\"star\":4,\"content\":\"Good desert book\"}"),
                new TypeToken<HttpResult<ServerApi.AddComment.Value>>() {});
        assertEquals(1, added.result);

        ServerApi.BookComments.Value comments = call(false, ServerApi.BookComments.getUrl(true), params("book_id", 1002),
                new TypeToken<HttpResult<ServerApi.BookComments.Value>>() {});
        assertEquals(added.commentId, comments.latestComments.get(0).id);
        assertEquals("Good desert book", comments.latestComments.get(0).content);

        // the book detail page shows the newest comments and their count
        ServerApi.BookDetailComment.Value preview = call(false, ServerApi.BookDetailComment.getUrl(true), params("book_id", 1002),
                new TypeToken<HttpResult<ServerApi.BookDetailComment.Value>>() {});
        assertEquals(comments.latestComments.size(), preview.total);
        assertEquals(added.commentId, preview.comments.get(0).id);
    }

    @Test
    public void freeGroupsWishesReportsAndOwnCommentsComeFromTheDataAndTheUsers() {
        ServerApi.FreeLimitList.FreeLimit group = call(false, ServerApi.FreeLimitList.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.FreeLimitList.Value>>() {}).groups.get(0);
        assertEquals(1, group.subject_id);
        assertTrue(group.has_more); // two books, the page shows one
        assertEquals(1, group.limit_books.size());
        assertEquals(2145916800, group.time_end);
        int wishes = group.wish_books.get(0).wishCount;
        for (String uid : new String[]{"31", "31", "32"}) {
            clients.setUserProperties(Collections.singletonMap("uid", uid));
            call(false, ServerApi.FreeLimitWishBook.getUrl(), params("book_id", 1002, "subject_id", 1),
                    new TypeToken<HttpResult<ServerApi.FreeLimitWishBook.Value>>() {});
        }
        assertEquals(wishes + 2, call(false, ServerApi.FreeLimitList.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.FreeLimitList.Value>>() {}).groups.get(0).wish_books.get(0).wishCount);

        clients.setUserProperties(Collections.singletonMap("uid", "33"));
        long id = call(true, ServerApi.AddComment.getUrl(), params("comment", "{\"book_id\":1001,\"star\":5,\"content\":\"Mine\"}"),
                new TypeToken<HttpResult<ServerApi.AddComment.Value>>() {}).commentId;
        assertEquals(1, call(false, ServerApi.BookComments.getUrl(true), params("book_id", 1001),
                new TypeToken<HttpResult<ServerApi.BookComments.Value>>() {}).latestComments.get(0).isAuthor);
        double reports = 0;
        for (String uid : new String[]{"34", "34", "35"}) {
            clients.setUserProperties(Collections.singletonMap("uid", uid));
            assertEquals(0, call(false, ServerApi.BookComments.getUrl(true), params("book_id", 1001),
                    new TypeToken<HttpResult<ServerApi.BookComments.Value>>() {}).latestComments.get(0).isAuthor);
            reports = call(false, ServerApi.AddReport.getUrl(), params("report", "{\"comment_type\":1,\"ref_id\":" + id + ",\"type\":1}"),
                    new TypeToken<HttpResult<java.util.Map<String, Double>>>() {}).get("total");
        }
        assertEquals(2, reports, 0); // one report a user

        call(true, ServerApi.AddReply.getUrl(), params("reply", "{\"comment_id\":" + id + ",\"content\":\"Agreed\"}"),
                new TypeToken<HttpResult<ServerApi.AddReply.Value>>() {});
        ServerApi.CommentDetail.Value detail = call(false, ServerApi.CommentDetail.getUrl(true), params("book_id", 1001, "comment_id", id),
                new TypeToken<HttpResult<ServerApi.CommentDetail.Value>>() {});
        assertTrue(detail.replies.get(0).replyTime > 1700000000); // the reply's time, not 1970
        assertEquals(1, detail.replies.get(0).isAuthor);
        assertEquals(0, detail.commentInfo.isAuthor);
    }

    @Test
    public void userEndpointsAnswerPerUser() {
        clients.setUserProperties(Collections.singletonMap("uid", "8"));
        call(true, ServerApi.Favorite.getUrl(), params("id", 1004, "type", 1, "flag", 1),
                new TypeToken<HttpResult<Integer>>() {});
        ServerApi.FavoriteList.Value favorites = call(false, ServerApi.FavoriteList.getUrl(), params("type", 1),
                new TypeToken<HttpResult<ServerApi.FavoriteList.Value>>() {});
        assertEquals(Collections.singletonList(1004L), favorites.ids);

        clients.setUserProperties(Collections.singletonMap("uid", "8282")); // a user of the data set
        ServerApi.UserPurchased.Value purchased = call(false, ServerApi.UserPurchased.getUrl(), params("offset", 0, "count", 10),
                new TypeToken<HttpResult<ServerApi.UserPurchased.Value>>() {});
        assertEquals(1002, purchased.books.get(0).id);

        ServerApi.FlymeCoupon.Value usable = call(false, ServerApi.FlymeCoupon.getUrl(), params("query_type", 1),
                new TypeToken<HttpResult<ServerApi.FlymeCoupon.Value>>() {});
        assertEquals("C-100", usable.codes.get(0).coupon_code);
        assertEquals(1, usable.total);

        call(true, ServerApi.UpdateMessage.getUrl(), params("ids", "[1]"), new TypeToken<HttpResult<Object>>() {});
        ServerApi.UserMessages.Value messages = call(false, ServerApi.UserMessages.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.UserMessages.Value>>() {});
        assertEquals(0, messages.unreadTotal);
        assertEquals(1, messages.messages.get(0).isRead);
    }

    @Test
    public void shelfAndReadingProgressAreKeptPerUser() {
        clients.setUserProperties(Collections.singletonMap("uid", "9"));
        call(true, ServerApi.UpLoadShelfBooks.getUrl(),
                params("books", "[{\"id\":1003,\"name\":\"Maps of Small Harbours\",\"shelf_operate_time\":1700000100}]"),
                new TypeToken<HttpResult<ServerApi.UpLoadShelfBooks.Value>>() {});
        ServerApi.SyncShelfBooks.Value shelf = call(false, ServerApi.SyncShelfBooks.getUrl(), params(),
                new TypeToken<HttpResult<ServerApi.SyncShelfBooks.Value>>() {});
        assertEquals(1003, shelf.books.get(0).id);
        assertEquals(1700000100, shelf.books.get(0).shelfOperateTime);

        call(true, ServerApi.ReportShelfBooks.getUrl(),
                params("books", "[{\"book_id\":1003,\"book_progress\":40,\"chapter_id\":100302,\"operate_time\":5}]"),
                new TypeToken<HttpResult<Integer>>() {});
        ServerApi.DownloadYunProgress.Value progress = call(false, ServerApi.DownloadYunProgress.getUrl(), params("id", 1003),
                new TypeToken<HttpResult<ServerApi.DownloadYunProgress.Value>>() {});
        assertEquals(40, progress.bookProgress);
        assertEquals(100302, progress.chapterId);
    }
}
