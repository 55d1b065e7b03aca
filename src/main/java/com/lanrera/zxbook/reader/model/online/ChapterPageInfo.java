package com.lanrera.zxbook.reader.model.online;

/**
 * A chapter that knows its place in the book's catalog.
 */
public interface ChapterPageInfo {
    int getIndex();
}
