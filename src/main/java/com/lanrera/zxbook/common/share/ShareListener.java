package com.lanrera.zxbook.common.share;

/**
 * The outcome of a share, for everyone registered with ShareManager.
 */
public interface ShareListener {
    void onComplete(ShareInfo shareInfo);

    void onError(ShareInfo shareInfo, Throwable throwable);

    void onCancel(ShareInfo shareInfo);
}
