// Stand-in for the DangDang EPUB engine (native, not available): a chapter (file) of an EPUB book.
package com.dangdang.reader.dread.format;

public class DangChapter {
    public String path;
    public int startPageNum;
    public int endPageNum;

    public String getPath() {
        return path;
    }
}
