package com.bytedance.sdk.openadsdk;

import android.content.Context;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
