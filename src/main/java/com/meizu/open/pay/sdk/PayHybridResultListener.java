/*
 * Callback that receives a pay result code, the order string and a message.
 */
package com.meizu.open.pay.sdk;

public interface PayHybridResultListener {
    void onPayResult(int code, String orderId, String msg);
}
