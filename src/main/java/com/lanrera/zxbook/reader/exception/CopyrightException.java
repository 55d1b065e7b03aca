package com.lanrera.zxbook.reader.exception;

/**
 * The book may no longer be read here (its rights ended); the reader offers other books instead.
 */
public class CopyrightException extends BookException {
    public CopyrightException(String message) {
        super(message);
    }
}
