package com.lanrera.zxbook.common.share;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's share manager: pages offer sharing, the link of a shared book is built, and a web
 * page's share info goes to the screen that shows its share button. The share SDKs (WeChat, QQ,
 * Weibo) are not here, so a share sends nothing (its listeners hear, on the main thread, that it failed).
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    private final List<ShareListener> listeners = new CopyOnWriteArrayList<>();
    private ShareCallback shareCallback;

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

    public void share(final ShareInfo info) {
        Logger.d("ShareManager", "share to " + info.platform + " sends nothing: " + info.title);
        ThreadUtils.post(() -> {
            for (ShareListener listener : listeners) {
                listener.onError(info, new UnsupportedOperationException("no share platform: " + info.platform));
            }
        });
    }

    public void addListener(ShareListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShareListener listener) {
        listeners.remove(listener);
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    public void removeShareCallback() {
        shareCallback = null;
    }

    /** The page's share info as JSON, for the screen's share button. */
    public void updateShareInfo(String json) {
        final ShareInfoH5 info = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, ShareInfoH5.class);
        ThreadUtils.runOnUiThread(() -> {
            if (shareCallback != null) {
                shareCallback.setShareInfo(info);
            }
        });
    }
}
