package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.model.context.ChapterContext;
import com.lanrera.zxbook.reader.model.online.ChapterPageInfo;

/**
 * A chapter of a book file on the device: its place in the book and its character range
 * [start, end) in the file.
 */
public class LocalChapter extends ChapterContext implements ChapterPageInfo {
    private final int index;
    private final long start;
    private final long end;

    public LocalChapter() {
        this(0, null, 0, 0, 0);
    }

    public LocalChapter(long id, String name, int index, long start, long end) {
        super(id, name);
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
