package com.lanrera.zxbook.common.share;

/**
 * Where a share goes.
 */
public enum SharePlatform {
    WECHAT, WECHAT_TIMELINE, QQ, WEIBO
}
