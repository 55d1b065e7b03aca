/*
 * An unchecked exception that carries a numeric code and a message for purchase failures, readable
 * through its getters and toString.
 */
package com.meizu.media.ebook.model.purchase;

public class PurchaseException extends RuntimeException {
    private int errorCode;
    private String errorMessage;

    public PurchaseException(int errorCode, String errorMessage) {
        // super() receives no message, so the text is available only through getErrorMessage and
        // toString.
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    @Override
    public String toString() {
        return "PurchaseException{" +
                "code=" + errorCode +
                ", msg='" + errorMessage + '\'' +
                '}';
    }
}
