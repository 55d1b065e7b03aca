package com.lanrera.zxbook.reader.chapter;

import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.context.ChapterContext;

/**
 * Turns a chapter's content into its pages.
 */
public abstract class ChapterProcessorBase<M extends BookModel, Ctx extends ChapterContext> {

    public abstract void processChapter(long version, M model, Ctx chapterContext) throws ReaderException;

    /**
     * Called once the content of a chapter was fetched, before it is laid out.
     */
    protected void onContentLoaded(long version, M model, Ctx chapterContext) {
        chapterContext.setLoaded(true);
    }
}
