/*
 * Callback that reports a single int result.
 */
package com.lanrera.zxbook.user.purchase;

public interface ResultCallback {

    void onResult(int result);
}
