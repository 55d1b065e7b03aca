package com.lanrera.zxbook.common.share;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.config.Config;

/**
 * Stand-in for the share SDKs (WeChat, QQ, Weibo are not here): pages offer sharing, the link of
 * a shared book is built, and a share sends nothing.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public boolean isShareEnabled(String page) {
        return true;
    }

    /** The page a shared book's link opens. */
    public String getShareUrl(long bookId, String page) {
        String host = Config.CBOOK_HOST.getValue();
        return host + (host.endsWith("/") ? "" : "/") + "share/" + page + "?bookId=" + bookId;
    }

    public void share(ShareInfo info) {
        Logger.d("ShareManager", "share to " + info.platform + " sends nothing: " + info.title);
    }
}
