package com.lanrera.zxbook.reader.config;

/**
 * How progress is shown: page of chapter, or percent of book.
 */
public enum ReadingProgress {
    CHAPTER_PAGE, PERCENT
}
