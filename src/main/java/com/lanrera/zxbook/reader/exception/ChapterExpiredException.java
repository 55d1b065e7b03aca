package com.lanrera.zxbook.reader.exception;

/**
 * The free reading of a chapter ended while it was open; the reader opens the book again.
 */
public class ChapterExpiredException extends ReaderException {
    public ChapterExpiredException(String message) {
        super(message);
    }
}
