/*
 * Value object for one book download: book id, source URL and target file path, whose equality
 * keys the manager's running set, its result map and the backend's listener map.
 */
package com.lanrera.zxbook.reader.epub.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

class DownloadTask2 {
    private final String bookId;
    private final String url;
    private final String filePath;

    DownloadTask2(String bookId, String url, String filePath) {
        this.bookId = bookId;
        this.url = url;
        this.filePath = filePath;
    }

    String getBookId() {
        return bookId;
    }

    String getFilePath() {
        return filePath;
    }

    String getUrl() {
        return url;
    }

    /**
     * Equality ignores the URL, so the same book and file path reached through two different URLs
     * count as one task.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof DownloadTask2) {
            DownloadTask2 task = (DownloadTask2) obj;
            return TextUtils.equals(bookId, task.bookId) && TextUtils.equals(filePath, task.filePath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; when both are null or empty the hash is 0.
        if (TextUtils.isEmpty(bookId) && TextUtils.isEmpty(filePath)) {
            return 0;
        }
        return (bookId + filePath).hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "DownloadTask{" +
                "bookId='" + bookId + '\'' +
                '}';
    }
}
