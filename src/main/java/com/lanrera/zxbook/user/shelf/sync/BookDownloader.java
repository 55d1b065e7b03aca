/*
 * Downloads cloud books one after another on the calling worker thread. For each item it picks a
 * file name unique within this call, asks the server for a link for the book's URL, and streams
 * the response into the folder. It then reports that item's success or failure before moving on,
 * so one failure does not stop the rest.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the cloud copies of books into a folder, one after the other, telling the callback of
 * each book's outcome.
 */
public class BookDownloader {
    public interface DownloadCallback {
        void onSuccess(SyncDownloadItem item, String filePath);

        void onFail(SyncDownloadItem item);
    }

    private final File folder;

    public BookDownloader(File folder) {
        this.folder = folder;
    }

    @WorkerThread
    public void download(List<SyncDownloadItem> items, DownloadCallback callback) {
        Set<String> usedNames = new HashSet<>();
        for (SyncDownloadItem item : items) {
            String name = item.localBook.bookName;
            // add returns false for a name already taken in this call, so a second "a.txt" becomes
            // "a(1).txt" and a third "a(2).txt". Files left in the folder by earlier calls are not
            // checked.
            for (int i = 1; !usedNames.add(name); i++) {
                name = withSuffix(item.localBook.bookName, i);
            }
            File file = new File(folder, name);
            // The path is set before any network call, so onFail sees it as well.
            item.localBook.filePath = file.getPath();
            try {
                HttpResultBean<String> link = ApiServiceFactory.getInstance().create(SyncApi.class)
                        .getDownloadUrl(ApiServiceFactory.getInstance().resolve(item.localBook.syncBook.url));
                if (!link.isSuccess() || link.getValue() == null) {
                    throw new IllegalStateException("no download link: " + link.getMessage());
                }
                // The link from the server is resolved again before it is requested, through the
                // download client.
                Request request = new Request.Builder().url(ApiServiceFactory.getInstance().resolve(link.getValue())).build();
                folder.mkdirs();
                // try-with-resources closes the output, the body stream and the response even when
                // the status check throws. The target file is already opened (and created) by
                // then.
                try (Response response = ApiServiceFactory.getInstance().getDownloadClient().newCall(request).execute();
                     InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("download failed: " + response.code());
                    }
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                callback.onSuccess(item, file.getPath());
            } catch (Exception e) {
                Logger.e("BookDownloader", "download " + item.localBook.bookName, e);
                callback.onFail(item);
            }
        }
    }

    /**
     * "book.epub" with 2 gives "book(2).epub". Because of dot > 0, ".hidden" gives ".hidden(1)",
     * and a name with no dot gets the suffix at its end.
     */
    private static String withSuffix(String name, int i) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + "(" + i + ")" + name.substring(dot) : name + "(" + i + ")";
    }
}
