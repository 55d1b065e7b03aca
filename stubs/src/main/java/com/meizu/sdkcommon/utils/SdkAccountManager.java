// Stand-in for the Meizu SDK-common SdkAccountManager: the Flyme account of the device. No Flyme account
// service is here, so no one is signed in and there is no token.
package com.meizu.sdkcommon.utils;

import android.content.Context;

public class SdkAccountManager {
    private static SdkAccountManager sInstance;

    private SdkAccountManager() {
    }

    public static synchronized SdkAccountManager getInstance(Context context) {
        if (sInstance == null) sInstance = new SdkAccountManager();
        return sInstance;
    }

    public boolean isLogin() {
        return false;
    }

    /** The signed-in account's token, or null. */
    public String requestTokenSync(String scope, boolean forceRefresh) {
        return null;
    }
}
