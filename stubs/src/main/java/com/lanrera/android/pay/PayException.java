// Stand-in for the maker's pay library (com.lanrera.android.pay): no payment SDK is here.
package com.lanrera.android.pay;

public class PayException extends Exception {
    public PayException(String message) {
        super(message);
    }
}
