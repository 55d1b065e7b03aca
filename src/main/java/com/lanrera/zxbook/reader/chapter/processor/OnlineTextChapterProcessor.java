/*
 * Fetches an online chapter's text and preview state for the text-pagination base class.
 * loadChapterText first clears any previous text model and paragraph cursor. It then asks the book
 * manager for the content, copies the preview flag and end time into the context, and shortens
 * preview text. isPreview only reads the flag stored during loading, so it reflects the most
 * recent loadChapterText call for that context.
 */
package com.lanrera.zxbook.reader.chapter.processor;

import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.reader.model.context.OnlineChapterContext;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class OnlineTextChapterProcessor extends TextChapterProcessor<OnlineBook, OnlineChapterContext> {
    @Override
    protected String loadChapterText(long version, OnlineBook model, OnlineChapterContext chapterContext) throws ReaderException {
        // Cleared before fetching, so a failed load leaves no previous model behind and
        // initChapterPages will skip paging for this context.
        chapterContext.setTextModel((ZLTextModel) null);
        chapterContext.setParagraphCursor((ZLTextParagraphCursor) null);

        Content content;
        try {
            content = BookManager.getInstance().getContent(version, model.getBookId(), chapterContext.getId(), true);
        } catch (BookException e) {
            // Only the message of the BookException is kept, rewrapped with code 2.
            throw new ReaderException(e.getMessage(), 2);
        }

        if (content == null) {
            throw new ReaderException("content == null");
        }
        // Stored before the text null check, so the preview flag and end time are set even when
        // the call later throws.
        chapterContext.setPreview(content.isPreview());
        chapterContext.setEndTime(content.getEndTime());

        String strContent = content.getContent();
        if (strContent == null) {
            throw new ReaderException("strContent == null");
        }

        // A 120-character preview becomes its first 50 characters plus "...", 53 in all; previews
        // of 50 characters or fewer are returned unchanged.
        if (chapterContext.isPreview() && strContent.length() > 50) {
            return strContent.substring(0, 50) + "...";
        }

        return strContent;
    }

    @Override
    protected boolean isPreview(OnlineChapterContext chapterContext) {
        return chapterContext.isPreview();
    }
}
