package com.lanrera.zxbook.reader.resource;

/**
 * The reader's shared resources, released when the reader goes away. The page bitmaps live in
 * BitmapPool and the fonts in their Font; nothing else is kept here yet, so clearing has nothing
 * more to release.
 */
public final class ReaderResources {
    private static final ReaderResources INSTANCE = new ReaderResources();

    public static ReaderResources getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
