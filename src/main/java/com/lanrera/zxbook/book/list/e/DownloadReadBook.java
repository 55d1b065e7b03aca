package com.lanrera.zxbook.book.list.e;

/**
 * A download row that also shows the book's mark, category and read count.
 */
public class DownloadReadBook extends DownloadBook {
    public String mark;
    public String category;
    public String readCount;
}
