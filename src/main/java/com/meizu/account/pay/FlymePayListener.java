/*
 * Gets the result code, the order string that was sent, and a message, null on success.
 */
package com.meizu.account.pay;

public interface FlymePayListener {
    void onPayResult(int code, String orderInfo, String message);
}
