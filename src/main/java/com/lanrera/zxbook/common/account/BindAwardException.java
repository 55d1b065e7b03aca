/*
 * Thrown by the bind-award request; its message, when present, comes from the server.
 */
package com.lanrera.zxbook.common.account;

public class BindAwardException extends Exception {
    public BindAwardException() {
        super();
    }

    public BindAwardException(String message) {
        super(message);
    }
}
