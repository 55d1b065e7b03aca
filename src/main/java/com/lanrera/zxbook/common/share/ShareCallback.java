package com.lanrera.zxbook.common.share;

/**
 * The screen that shows the current web page's share button.
 */
public interface ShareCallback {
    void setShareInfo(ShareInfoH5 info);
}
