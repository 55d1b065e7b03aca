package com.lanrera.zxbook.common.share;

import com.lanrera.zxbook.R;

/**
 * The places a page or a book can be shared to; the share dialog offers each with its label.
 */
public enum SharePlatform {
    WECHAT(R.string.zx_share_wechat),
    WECHAT_MOMENTS(R.string.zx_share_wechat_moments),
    QQ(R.string.zx_share_qq),
    WEIBO(R.string.zx_share_weibo);

    public final int titleRes;

    SharePlatform(int titleRes) {
        this.titleRes = titleRes;
    }
}
