package com.lanrera.zxbook.reader.model.online;

import com.lanrera.zxbook.reader.model.Chapter;

/**
 * A book of the content server, as the reader sees it: its ids, name and author.
 */
public interface OnlineBook2 {
    long getBookId();

    /** The id the server knows the book by (the same as getBookId for this server). */
    long getOnlineBookId();

    String getName();

    String getBookAuthor();

    /** The key of the book at its content provider. */
    String getCpBookId();

    boolean isFinished();

    Chapter getCurrentChapter();
}
