package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

/**
 * A local book of the sync screens: its file on this device (null until downloaded), its copy in the
 * cloud (null until synced) and the reading position to keep with it. Books are the same when their
 * keys (the file's md5) are.
 */
public class LocalBook {
    public String bookName;
    public String filePath;
    public SyncBook syncBook;
    public ReadPosition readPosition;
    private String bookKey;

    public LocalBook(String bookName, String filePath, String bookKey) {
        this.bookName = bookName;
        this.filePath = filePath;
        this.bookKey = bookKey;
    }

    public String getBookKey() {
        return bookKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalBook && bookKey != null && bookKey.equals(((LocalBook) o).bookKey);
    }

    @Override
    public int hashCode() {
        return bookKey == null ? 0 : bookKey.hashCode();
    }
}
