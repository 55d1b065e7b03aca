/*
 * Sends app statistics to the UsageStatsProxy3 SDK as a StatTracker. Every event name gets a "zx_"
 * prefix before sending. onEvent uses the SDK's regular event call and onEventWithPage uses its
 * realtime call. Caller maps are copied first, so the caller's own map is never passed on or
 * changed. Page start and stop go straight through, and resume and pause do nothing.
 */
package com.lanrera.zxbook.common.stat;

import android.app.Application;
import android.content.Context;
import android.util.AndroidRuntimeException;

import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.UsageStatsProxy3;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class MzStatHandler implements StatTracker {

    public MzStatHandler(Application application) {
        // Building the handler initializes the SDK for the whole application with an APP package
        // type.
        UsageStatsProxy3.init(application, PkgType.APP, "MZ_STAT_APP_KEY_PLACEHOLDER");
    }

    @Override
    public void onPageResume(Context context) {

    }

    @Override
    public void onPagePause(Context context) {

    }

    @Override
    public void onEvent(String event, String page, Map<String, String> map) {
        if (map != null) {
            map = new HashMap<>(map);
        }
        event = "zx_" + event;
        UsageStatsProxy3.getInstance().onEvent(event, page, map);
    }

    @Override
    public void onEventWithPage(String event, String page, Map<String, String> map) {
        if (map != null) {
            map = new HashMap<>(map);
        }
        event = "zx_" + event;
        UsageStatsProxy3.getInstance().onEventRealtime(event, page, map);
    }

    /**
     * Copies the map (or starts an empty one) and adds the value as a string under
     * __mz_event_value__; for example, value 3 adds "3". The copy is then sent through onEvent, so
     * the event also gets the prefix. If the caller already used that key, debug builds throw,
     * while release builds log an error and overwrite the key.
     */
    @Override
    public void onEventValue(String event, String page, Map<String, String> map, int value) {
        if (map == null) {
            map = new HashMap<>();
        } else {
            map = new HashMap<>(map);
        }
        if (map.containsKey("__mz_event_value__")) {
            if (AppUtils.isDebug()) {
                throw new AndroidRuntimeException("");
            } else {
                Logger.e("MzStat", "mz onEventValue has contain key");
            }
        }
        map.put("__mz_event_value__", String.valueOf(value));
        onEvent(event, page, map);
    }

    @Override
    public void onPageStart(String page) {

        UsageStatsProxy3.getInstance().onPageStart(page);
    }

    @Override
    public void onPageStop(String page) {
        UsageStatsProxy3.getInstance().onPageStop(page);
    }
}
