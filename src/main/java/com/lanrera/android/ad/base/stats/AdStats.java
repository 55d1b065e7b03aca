package com.lanrera.android.ad.base.stats;

import java.util.Map;

/**
 * Where ad events go (the host app's stats).
 */
public interface AdStats {
    void onAdEvent(String event, String page, Map<String, String> params);
}
