// Stand-in for the Meizu SDK-common SdkAccountManager: the Flyme account of the device. No Flyme account
// service is here, so no one is signed in and there is no token.
package com.meizu.sdkcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    /** Answers requestTokenSync's token (none), posted to the main thread. */
    public void requestTokenAsync(Activity activity, final boolean force, final IResultCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(requestTokenSync(null, force));
            }
        });
    }
}
