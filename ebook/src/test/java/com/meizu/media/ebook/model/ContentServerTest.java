package com.meizu.media.ebook.model;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.model.serverapi.Cart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
