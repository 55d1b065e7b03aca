/*
 * Receives the result code, the order string that was sent, and a message, which is null on
 * success.
 */
package com.meizu.account.pay;

public interface ExtPayListener {
    void onPayResult(int code, String orderInfo, String message);
}
