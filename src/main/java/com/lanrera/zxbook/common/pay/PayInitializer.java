/*
 * Exposes a static initialize hook that takes the Application; calling it performs no action.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Application;

public class PayInitializer {
    public static void initialize(Application application) {
    }
}
