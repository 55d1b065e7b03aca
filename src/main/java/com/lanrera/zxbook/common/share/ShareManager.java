package com.lanrera.zxbook.common.share;

import android.text.TextUtils;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shares pages and books. This build carries no share platform SDK, so a share sends nothing:
 * the listeners hear, on the main thread, that it failed.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    private final List<ShareListener> listeners = new CopyOnWriteArrayList<>();
    private ShareCallback shareCallback;

    public static ShareManager getInstance() {
        return INSTANCE;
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

    /** Whether the remote config turns sharing on for this page (comma list of page names). */
    public boolean isShareEnabled(String page) {
        return Arrays.asList(Config.SHARE_PAGES.getValue().split(",")).contains(page);
    }

    public String getShareUrl(long bookId, String from) {
        return Config.SHARE_URL.getValue() + "?bookId=" + bookId + "&from=" + from;
    }

    /** The page's share info as JSON: hands it to the screen's share button (null hides nothing). */
    public void updateShareInfo(String json) {
        final ShareInfoH5 info = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, ShareInfoH5.class);
        ThreadUtils.runOnUiThread(() -> {
            if (shareCallback != null) {
                shareCallback.setShareInfo(info);
            }
        });
    }

    public void share(final ShareInfo info) {
        ThreadUtils.post(() -> {
            for (ShareListener listener : listeners) {
                listener.onError(info, new UnsupportedOperationException("no share platform: " + info.getPlatform()));
            }
        });
    }
}
