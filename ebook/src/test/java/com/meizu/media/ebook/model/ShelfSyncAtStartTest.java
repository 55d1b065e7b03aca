package com.meizu.media.ebook.model;


import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;



import static com.meizu.media.ebook.data.ShelfStoreTest.await;

/** Signing in from the home screen's user centre brings the cloud shelf into the local one once the home is back. */
@RunWith(ProgramStart.Runner.class)
public class ShelfSyncAtStartTest {
    @Test
    public void signingInOnTheHomeScreenSyncsTheShelf() throws Exception {
        ProgramStart start = new ProgramStart();
        BaseActivity home = (BaseActivity) start.launch();
        // the user's cloud shelf, kept by another device
        SyncHttpClient other = new SyncHttpClient();
        other.addHeader("uid", "6464");
        RequestParams params = new RequestParams();
        params.put("books", "[{\"id\":1004,\"shelf_operate_time\":1700000100}]");
        other.post(ServerApi.UpLoadShelfBooks.getUrl(), params,
                new GsonHttpResponseHandler<>(new TypeToken<HttpResult<ServerApi.UpLoadShelfBooks.Value>>() {}));

        start.signInFromHome(home, "6464").onBackPressed(); // from the user centre back to the home screen
        ProgramStart.idle();

        await(() -> BookshelfRecord.loadUserMZBook(1004, "6464") != null);
    }
}
