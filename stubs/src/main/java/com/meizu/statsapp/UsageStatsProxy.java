// Stand-in for the Meizu usage-stats SDK (v2) UsageStatsProxy: stats send nothing.
package com.meizu.statsapp;

import android.content.Context;

import java.util.Map;

public class UsageStatsProxy {
    private static final UsageStatsProxy INSTANCE = new UsageStatsProxy();

    public static UsageStatsProxy getInstance(Context context, boolean online) {
        return INSTANCE;
    }

    public static UsageStatsProxy getOnlineInstance(Context context, boolean online) {
        return INSTANCE;
    }

    public void onEvent(String eventName, String pageName, Map<String, String> properties) {
    }

    public void onPageStart(String pageName) {
    }

    public void onPageStop(String pageName) {
    }
}
