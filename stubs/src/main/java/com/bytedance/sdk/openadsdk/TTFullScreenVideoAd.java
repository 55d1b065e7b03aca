package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
