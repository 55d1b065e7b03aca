package com.lanrera.zxbook.reader.exception;

/**
 * The reader's name for com.lanrera.zxbook.book.BookException, so both catch the same failures.
 */
public class BookException extends com.lanrera.zxbook.book.BookException {
    public BookException(String message) {
        super(message);
    }

    public BookException(String message, int code) {
        super(message, code);
    }

    public BookException(Throwable cause) {
        super(cause);
    }
}
