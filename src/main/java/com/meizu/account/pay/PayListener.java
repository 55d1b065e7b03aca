/*
 * Receives the code, the order object and the message for the deprecated pay flow.
 */
package com.meizu.account.pay;

public interface PayListener {
    void onPayResult(int code, OutTradeOrderInfo orderInfo, String message);
}
