package com.bytedance.sdk.openadsdk;

import android.content.Context;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
