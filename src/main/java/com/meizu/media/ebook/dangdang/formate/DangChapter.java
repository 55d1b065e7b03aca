package com.meizu.media.ebook.dangdang.formate;

import java.io.Serializable;

/**
 * A chapter file of an EPUB book as the DangDang engine lists it: its path, its pages and where it
 * stands in the book.
 */
public class DangChapter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public int startPageNum;
    public int endPageNum;
    public int startIndexInBook;
    public int endIndexInBook;
    public int indexInBook;

    public String getPath() {
        return path;
    }

    public int getIndexInBook() {
        return indexInBook;
    }
}
