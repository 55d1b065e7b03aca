package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.list.Book;

/**
 * A book row with a download button: its word count, its download state (-1 no button, 0 not
 * downloaded, 1 downloading at progress percent, 2 downloaded and readable at downloadUrl, 3
 * complete).
 */
public class DownloadBook extends Book {
    public ItemStat stat;
    public String wordCount;
    public int downloadState;
    public int progress;
    public String downloadUrl;
}
