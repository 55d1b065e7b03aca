package com.lanrera.zxbook.common.share;

/**
 * The platform the user picked in the share dialog.
 */
public interface ShareListener2 {
    void onShare(SharePlatform platform);
}
