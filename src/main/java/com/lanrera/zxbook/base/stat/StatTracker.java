package com.lanrera.zxbook.base.stat;

import android.content.Context;

import java.util.Map;

/**
 * A statistics backend; StatTracker2 hands every event to each registered one.
 */
public interface StatTracker {
    void onEvent(String event, String page, Map<String, String> map);

    void onEventWithPage(String event, String page, Map<String, String> map);

    void onEventValue(String event, String page, Map<String, String> map, int ms);

    void onPageStart(String page);

    void onPageStop(String page);

    void onPageResume(Context context);

    void onPagePause(Context context);
}
