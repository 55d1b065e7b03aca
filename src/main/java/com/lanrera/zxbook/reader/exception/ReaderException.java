package com.lanrera.zxbook.reader.exception;

/**
 * A chapter could not be loaded or laid out; the code tells why (2: the book service failed).
 */
public class ReaderException extends Exception {
    private final int code;

    public ReaderException(String message) {
        this(message, 0);
    }

    public ReaderException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
