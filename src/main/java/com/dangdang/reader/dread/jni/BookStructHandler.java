// The holder of a book's table of contents and chapter files, in the DangDang EPUB engine's package: the
// program creates it, hands it to EpubWrap.openFile for the engine to fill, then reads its lists of the
// program's DangNavPoint/DangChapter. The native engine is not here (EpubWrap opens no book), so it stays empty.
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
