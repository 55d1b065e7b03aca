package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookFormat;

import java.io.File;

/**
 * A book from a file on the device; it is known by its path (its book id is 0).
 */
public class LocalBook extends Book {
    private final String path;

    public LocalBook(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    /** The file as it lies on the device. */
    public String getLocalPath() {
        return path;
    }

    /** Marks the book unloaded, so opening it again reads its chapters from the file anew. */
    public void close() {
        setLoaded(false);
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public long getBookId() {
        return 0;
    }

    @Override
    public String getName() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public BookFormat getFormat() {
        return BookFormat.fromPath(path);
    }

    @Override
    public int getChargeType() {
        return 0;
    }

    @Override
    public int getBookType() {
        return 0;
    }

    @Override
    public String getBookPath() {
        return path;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalBook && path.equals(((LocalBook) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "LocalBook{" + path + '}';
    }
}
