// Stand-in for the DangDang EPUB engine (native, not available): receives a book's table of contents
// and chapter files from the engine. It lives beside the ebook program's sources because it hands out
// the program's types; with no engine it stays empty.
package com.dangdang.reader.dread.jni;

import com.meizu.media.ebook.dangdang.formate.DangChapter;
import com.meizu.media.ebook.dangdang.formate.DangNavPoint;

import java.util.ArrayList;
import java.util.List;

public class BookStructHandler {
    private final List<DangNavPoint> myNavPoints = new ArrayList<DangNavPoint>();
    private final List<DangChapter> myChapters = new ArrayList<DangChapter>();

    public List<DangNavPoint> getNavPointList() {
        return myNavPoints;
    }

    public List<DangChapter> getChapterList() {
        return myChapters;
    }
}
