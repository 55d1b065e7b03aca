package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.stat.ListStat;

/**
 * A book on the shelf: an online book (bookId) or a local file (path), with its cover, updates
 * and folder.
 */
public class BookItem extends GroupItem {
    public long bookId;
    public String bookName;
    public String image;
    public String path;
    public int bookType;
    public int updateChapters;
    public String bookMark;
    public String folderName;
    public boolean dragging;
    public ListStat stat;
}
