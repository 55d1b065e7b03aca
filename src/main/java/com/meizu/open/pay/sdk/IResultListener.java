/*
 * Callback that receives an action result code, with values in ActionResultCode, and a message.
 */
package com.meizu.open.pay.sdk;

public interface IResultListener {
    void onResult(int code, String msg);
}
