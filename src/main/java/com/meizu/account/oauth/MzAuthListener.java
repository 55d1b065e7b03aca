/*
 * Receives one async token outcome: a token, error text, or an Intent to launch.
 */
package com.meizu.account.oauth;

import android.content.Intent;

public interface MzAuthListener {

    void onSuccess(String token);

    void onError(String message);

    void onHandleIntent(Intent intent);

}
