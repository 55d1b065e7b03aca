package com.lanrera.zxbook.reader.model.chapter;

import com.lanrera.zxbook.reader.model.Chapter;

/**
 * A chapter laid out by the EPUB engine from a book file: the file it is read from and the book
 * type the engine is told (1: a local file, 2: a file of the content server).
 */
public interface ChapterContent extends Chapter {
    void setFilePath(String filePath);

    String getFilePath();

    int getBookType();
}
