package com.lanrera.zxbook.hybrid;

/**
 * A book a web page asks to put on the shelf.
 */
public class BookShelfRecordH5 {
    public long bookId;
    public String bookName;
    public String imageUrl;
    public int lastChapterIndex;
}
