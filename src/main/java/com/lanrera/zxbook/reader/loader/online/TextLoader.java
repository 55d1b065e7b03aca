/*
 * Loads an online chapter through an online text chapter processor, which fetches the text and
 * lays out pages. load does that on a worker thread, layout runs the page setup again, unload
 * releases the chapter's content, and getText reads a region through the same processor.
 */
package com.lanrera.zxbook.reader.loader.online;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.reader.chapter.processor.OnlineTextChapterProcessor;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;

/**
 * Fetches an online chapter's text (a locked chapter gives its preview) and lays it out into pages.
 */
public class TextLoader {
    private final OnlineTextChapterProcessor processor = new OnlineTextChapterProcessor();

    @WorkerThread
    public void load(long uid, OnlineBook book, BaseChapter chapter) throws ReaderException {
        processor.processChapter(uid, book, chapter);
    }

    public void layout(long uid, OnlineBook book, BaseChapter chapter) {
        processor.initChapterPages(uid, book, chapter);
    }

    public void unload(long uid, OnlineBook book, BaseChapter chapter) {
        chapter.release();
    }

    public String getText(BaseChapter chapter, TextRegion region) {
        return processor.getPageText(chapter, region);
    }
}
