package com.lanrera.zxbook.common.share;

/**
 * Told which platform the user picked in the share dialog.
 */
public interface ShareListener2 {
    void onShare(SharePlatform platform);
}
