/*
 * Statistics go out to the StatTracker backends kept in a static list. Page start/stop and
 * resume/pause calls loop over the trackers directly, and trackEventValue adds a duration. All the
 * variadic entry points funnel into send, which turns loose arguments into one onEventWithPage
 * call per tracker.
 */
package com.lanrera.zxbook.base.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static front for statistics. Each call is one event: its first String argument is the event
 * name, the second the page, and a Map argument the properties; it goes to every registered
 * StatTracker (the Application registers them).
 */
public class StatTracker2 {
    /**
     * The copy-on-write list lets register run while another thread iterates; each loop sees a
     * snapshot. A tracker registered twice receives every event twice.
     */
    private static final List<StatTracker> trackers = new CopyOnWriteArrayList<>();

    public static void register(StatTracker tracker) {
        trackers.add(tracker);
    }

    /**
     * These String overloads go to onPageStart and onPageStop, while the Context overloads below
     * go to onPageResume and onPagePause.
     */
    public static void onPageResume(String page) { trackPageStart(page); }
    public static void onPagePause(String page) { trackPageStop(page); }

    public static void trackPageStart(String page) {
        for (StatTracker tracker : trackers) {
            tracker.onPageStart(page);
        }
    }

    public static void trackPageStop(String page) {
        for (StatTracker tracker : trackers) {
            tracker.onPageStop(page);
        }
    }

    public static void onPageResume(Context context) {
        for (StatTracker tracker : trackers) {
            tracker.onPageResume(context);
        }
    }

    public static void onPagePause(Context context) {
        for (StatTracker tracker : trackers) {
            tracker.onPagePause(context);
        }
    }

    /**
     * params is passed on as given, without copying and without a null check.
     */
    public static void trackEventValue(String event, String page, Map<String, String> params, int ms) {
        for (StatTracker tracker : trackers) {
            tracker.onEventValue(event, page, params, ms);
        }
    }

    /**
     * The method name never reaches the trackers; only the arguments do. trackBookOpen("open",
     * "reader") and click("open", "reader") therefore send the same event.
     */
    public static void trackEvent(Object... args) { send(args); }
    public static void track(Object... args) { send(args); }
    public static void trackPage(Object... args) { send(args); }
    public static void onEvent(Object... args) { send(args); }
    public static void reportEvent(Object... args) { send(args); }
    public static void logClick(Object... args) { send(args); }
    public static void trackItemClick(Object... args) { send(args); }
    public static void trackPurchase(Object... args) { send(args); }
    public static void trackPageEvent(Object... args) { send(args); }
    public static void trackEventWithParams(Object... args) { send(args); }
    public static void logEvent(Object... args) { send(args); }
    public static void trackPageShow(Object... args) { send(args); }
    public static void trackFreeExpired(Object... args) { send(args); }
    public static void trackClick(Object... args) { send(args); }
    public static void trackCatalogSort(Object... args) { send(args); }
    public static void trackBuyDisabled(Object... args) { send(args); }
    public static void trackBookEvent(Object... args) { send(args); }
    public static void reportUriMessage(Object... args) { send(args); }
    public static void reportNotificationClicked(Object... args) { send(args); }
    public static void reportNotificationArrived(Object... args) { send(args); }
    public static void logPageShow(Object... args) { send(args); }
    public static void trackScoreClick(Object... args) { send(args); }
    public static void trackRouterExpose(Object... args) { send(args); }
    public static void trackRewardCredits(Object... args) { send(args); }
    public static void trackLocalOpen(Object... args) { send(args); }
    public static void trackGuestLoginError(Object... args) { send(args); }
    public static void trackGuestLogin(Object... args) { send(args); }
    public static void trackExitWithoutAdd(Object... args) { send(args); }
    public static void trackExitDialogShow(Object... args) { send(args); }
    public static void trackEventNow(Object... args) { send(args); }
    public static void trackDownload(Object... args) { send(args); }
    public static void trackCatalogShow(Object... args) { send(args); }
    public static void trackBookOpen(Object... args) { send(args); }
    public static void trackBindAccount(Object... args) { send(args); }
    public static void trackAddToShelf(Object... args) { send(args); }
    public static void trackAction(Object... args) { send(args); }
    public static void reportWake(Object... args) { send(args); }
    public static void reportPrefetch(Object... args) { send(args); }
    public static void reportReadingRecord(Object... args) { send(args); }
    public static void reportReadTime(Object... args) { send(args); }
    public static void reportReadEvent(Object... args) { send(args); }
    public static void reportPageView(Object... args) { send(args); }
    public static void reportPageShow(Object... args) { send(args); }
    public static void reportGotoError(Object... args) { send(args); }
    public static void reportExposure(Object... args) { send(args); }
    public static void reportError(Object... args) { send(args); }
    public static void report(Object... args) { send(args); }
    public static void recordSource(Object... args) { send(args); }
    public static void onNotificationClick(Object... args) { send(args); }
    public static void exposure(Object... args) { send(args); }
    public static void click(Object... args) { send(args); }
    public static void trackRealtimeEvent(Object... args) { send(args); }

    @SuppressWarnings("unchecked")
    private static void send(Object[] args) {
        // The first String is the event, and any later String replaces page, so the last one wins.
        // Maps are merged, with later keys overwriting earlier ones. Other non-null values are
        // stored under their simple class name, so two Longs collide and the last one stays.
        // Example: ("buy", "detail", "shelf", 5L, {id=1}) sends event "buy", page "shelf" and
        // params {Long=5, id=1}.
        String event = null;
        String page = "";
        Map<String, String> params = new HashMap<>();
        for (Object arg : args) {
            // A null argument fails every instanceof test and is skipped.
            if (arg instanceof String && event == null) {
                event = (String) arg;
            } else if (arg instanceof String) {
                page = (String) arg;
            } else if (arg instanceof Map) {
                params.putAll((Map<String, String>) arg);
            } else if (arg != null) {
                params.put(arg.getClass().getSimpleName(), String.valueOf(arg));
            }
        }
        // A call with no String at all, such as trackEvent(map), sends nothing.
        if (event == null) {
            return;
        }
        for (StatTracker tracker : trackers) {
            // Every tracker of this call receives the same params map, built fresh for each call.
            tracker.onEventWithPage(event, page, params);
        }
    }
}
