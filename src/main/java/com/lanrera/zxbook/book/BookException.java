package com.lanrera.zxbook.book;

/**
 * A book or chapter cannot be had; code is the server's (4500: the chapter must be bought).
 */
public class BookException extends Exception {
    private final int code;

    public BookException(String message) {
        this(message, 0);
    }

    public BookException(String message, int code) {
        super(message);
        this.code = code;
    }

    public BookException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
