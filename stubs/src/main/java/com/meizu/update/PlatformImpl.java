// Stand-in for the Meizu update SDK's PlatformImpl: the update service takes no push registration here.
package com.meizu.update;

import android.content.Context;

public class PlatformImpl {
    private PlatformImpl() {
    }

    /** Would register the update-push type with the update server; there is none, so nothing is sent. */
    public static void handlePushRegister(Context context) {
    }
}
