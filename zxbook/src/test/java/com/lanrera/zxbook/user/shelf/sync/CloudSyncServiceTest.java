/*
 * Runs the cloud sync API for one signed-in reader: it uploads a text with its reading position,
 * fills the limit of three books, lists them, fetches the first through the link the API returns
 * and compares the bytes, then deletes it. Every call goes through onWorker. The download itself
 * uses the factory's separate download client with a plain request rather than SyncApi.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sync screens' calls: a local book uploaded with its reading position, listed, downloaded
 * again through its download link and removed, answered by the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudSyncServiceTest extends ZxTestBase {
    /**
     * Wraps the bytes as the multipart part named "file" with a fixed file name; the book's own
     * name is passed separately to uploadBook.
     */
    private static MultipartBody.Part file(byte[] bytes) {
        return MultipartBody.Part.createFormData("file", "book.txt", RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
    }

    @Test
    public void anUploadedBookIsListedDownloadedAgainAndRemoved() throws Exception {
        signIn();
        SyncApi api = ApiServiceFactory.getInstance().create(SyncApi.class);
        byte[] text = "第一章\n雨停了。\n".getBytes(StandardCharsets.UTF_8);
        assertTrue(onWorker(() -> api.uploadBook("k1", "k1", "book.txt", text.length, file(text))).isSuccess());
        // Sets k1's reading position; the listed book later reports paragraphIndex 4, the second
        // of these numbers.
        assertTrue(onWorker(() -> api.uploadReadRecord("k1", 3, 4, 5, 6)).isSuccess());
        for (String key : new String[]{"k2", "k3"}) {
            assertTrue(onWorker(() -> api.uploadBook(key, key, key + ".txt", 1, file(new byte[]{'x'}))).isSuccess());
        }
        // k1 to k3 fill the account, so a fourth upload is refused.
        assertFalse("three books at most", onWorker(() -> api.uploadBook("k4", "k4", "k4.txt", 1, file(new byte[]{'y'}))).isSuccess());

        List<SyncBook> books = onWorker(() -> api.getSyncBooks().getValue());
        assertEquals(3, books.size());
        // The first listed book is the k1 upload, which carries the position sent for it.
        SyncBook book = books.get(0);
        assertEquals("book.txt", book.bookName);
        assertEquals(4, book.paragraphIndex);
        // book.url is resolved against the factory before a link is asked for, and the returned
        // link is resolved again for the plain request.
        String link = onWorker(() -> api.getDownloadUrl(ApiServiceFactory.getInstance().resolve(book.url)).getValue());
        byte[] downloaded = onWorker(() -> {
            Request request = new Request.Builder().url(ApiServiceFactory.getInstance().resolve(link)).build();
            try (Response response = ApiServiceFactory.getInstance().getDownloadClient().newCall(request).execute()) {
                return response.body().bytes();
            }
        });
        // The downloaded bytes must equal the uploaded UTF-8 text exactly.
        assertArrayEquals(text, downloaded);

        // delBook answers with a boolean value, and afterwards the list drops from 3 books to 2.
        assertTrue(onWorker(() -> api.delBook("k1")).getValue().getAsBoolean());
        assertEquals(2, onWorker(() -> api.getSyncBooks().getValue()).size());
    }
}
