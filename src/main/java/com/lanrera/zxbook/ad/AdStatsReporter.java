/*
 * Receives ad events from the ad SDK through the AdStats interface and forwards them to
 * StatTracker2, adding the app channel to the attributes.
 */
package com.lanrera.zxbook.ad;

import android.text.TextUtils;

import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;

import java.util.Map;

/**
 * 广告观测数据上报
 */

public class AdStatsReporter implements AdStats {
    private static AdStatsReporter INSTANCE = new AdStatsReporter();

    private AdStatsReporter() {
    }

    public static AdStatsReporter getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAdEvent(String event, String adName, Map<String, String> attr) {
        // Exposure events are also recorded as ad_pv_exposed, and that call happens before
        // app_channel is put into attr.
        if ("ad_exposed".equals(event)) {
            StatTracker2.onEvent("ad_pv_exposed", adName, attr);
        }

        // Writes into the caller's map, so attr must be mutable and keeps this key after the call.
        attr.put("app_channel", ChannelUtil.getAppChannel(AppUtils.getContext()));
        StatTracker2.onEvent(event, adName, attr);
        if (BuildFlags.slotStatsChannel || BuildFlags.extraStatsChannel || BuildFlags.detailStatsChannel) {
            // When any of the three build flags is on, request and request-success events are
            // recorded a second time under a slot-specific name. For example, ad_request with
            // ad_slot splash becomes ad_request_splash. An empty or missing slot skips this step.
            if ("ad_request".equals(event) || "ad_request_success".equals(event)) {
                String adSlot = attr.get("ad_slot");
                if (!TextUtils.isEmpty(adSlot)) {
                    StatTracker2.onEvent(event + "_" + adSlot, adName, attr);
                }
            }
        }
    }
}
