/*
 * Forwards events and page start and stop calls to ZxStatApi, which the constructor initialises.
 * When a page is given it is added to the event properties under "_page_", and onPageResume and
 * onPagePause do nothing.
 */
package com.lanrera.zxbook.base.stat.zxstat;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.stat.ZxStatApi;
import com.lanrera.zxbook.base.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class ZxStatsTracker implements StatTracker {

    public ZxStatsTracker(Application application) {
        ZxStatApi.init(application);
    }

    @Override
    public void onEvent(String event, String page, Map<String, String> map) {
        // A non-null page is written into the map that was passed in, or into a new map when none
        // was given; with a null page the map, even a null one, is forwarded unchanged.
        if (page != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("_page_", page);
        }

        ZxStatApi.onEvent(event, map);
    }

    @Override
    public void onEventWithPage(String event, String page, Map<String, String> map) {
        // Identical to onEvent, including the "_page_" key.
        if (page != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("_page_", page);
        }

        ZxStatApi.onEvent(event, map);
    }

    @Override
    public void onEventValue(String event, String page, Map<String, String> map, int ms) {
        if (page != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("_page_", page);
        }

        // Unlike the MAN tracker, ms goes to ZxStatApi as its own argument and is not put into the
        // map.
        ZxStatApi.onEventValue(event, map, ms);
    }

    @Override
    public void onPageStart(String page) {
        // Page start and stop go straight through, with null as the second argument.
        ZxStatApi.start(page, null);
    }

    @Override
    public void onPageStop(String page) {
        ZxStatApi.end(page, null);
    }

    @Override
    public void onPageResume(Context context) {
    }

    @Override
    public void onPagePause(Context context) {
    }
}
