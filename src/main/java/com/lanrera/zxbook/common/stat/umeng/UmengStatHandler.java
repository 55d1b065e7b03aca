/*
 * Sends statistics to MobclickAgent as a StatTracker. prepareParams cleans event parameters before
 * they go out. Page tracking is manual: page starts and stops are sent as umeng_page_start and
 * umeng_page_end events. The static currentPage and pendingPages let a page end automatically when
 * another starts.
 */
package com.lanrera.zxbook.common.stat.umeng;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.zxbook.base.stat.StatTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UmengStatHandler implements StatTracker {

    /**
     * The page whose start was sent and whose end is still owed; null when no page is open.
     */
    public static String currentPage;
    /**
     * Event names in this list are refused. filteredKeys holds the same six strings, but it is
     * matched against parameter keys.
     */
    private static final List<String> reservedKeys = Arrays.asList("id", "ts", "du", "$stfl", "$!deeplink", "$!link");
    private static final List<String> filteredKeys = Arrays.asList("id", "ts", "du", "$stfl", "$!deeplink", "$!link");
    /**
     * Pages that were ended automatically because another page started. A later onPageStop for
     * such a page is consumed here rather than sending a second end.
     */
    public static LinkedList<String> pendingPages = new LinkedList<>();

    public UmengStatHandler(String key) {
        Context context = AppUtils.getContext();
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        String channel = ChannelUtil.getAppChannel(context);
        Logger.d("UmengStats", "UmengStats:channel: " + channel);
        UMConfigure.preInit(context, key, channel);
        UMConfigure.init(context, key, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    public void onEvent(String event, String page, Map<String, String> map) {
        // Empty or reserved event names are logged and dropped. When prepareParams leaves no
        // parameters, the event is sent without a map.
        if (TextUtils.isEmpty(event) || reservedKeys.contains(event)) {
            Logger.e("UmengStats", "event = [" + event + "]");
            return;
        }
        HashMap<String, String> params = prepareParams(page, map);
        Context context = AppUtils.getContext();
        if (params.size() == 0) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, params);
        }
    }

    @Override
    public void onEventWithPage(String event, String page, Map<String, String> map) {
        onEvent(event, page, map);
    }

    @Override
    public void onEventValue(String event, String page, Map<String, String> map, int value) {
        if (TextUtils.isEmpty(event) || reservedKeys.contains(event)) {
            Logger.e("UmengStats", "event = [" + event + "]");
            return;
        }
        HashMap<String, String> params = prepareParams(page, map);
        MobclickAgent.onEventValue(AppUtils.getContext(), event, params, value);
    }

    @Override
    public void onPageResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPagePause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * 友盟对某些key不能进行统计
     * 1、友盟的参数中不能有下面包含的参数，
     * 2、参数值长度不超过250
     */
    @NonNull
    private HashMap<String, String> prepareParams(String page, Map<String, String> map) {
        HashMap<String, String> params;
        if (map == null) {
            params = new HashMap<>();
        } else {
            params = new HashMap<>(map);
        }
        // The page goes in as page_name unless it is empty or the literal "ZXBK", and it
        // overwrites any page_name the caller supplied.
        if (!TextUtils.isEmpty(page) && !"ZXBK".equals(page)) {
            params.put("page_name", page);
        } else {
            Logger.i("UmengStats", "page = [" + page + "]");
        }

        //保留key找到需要过滤的参数值
        Set<String> sets = new HashSet<>();
        // Keys are gathered first and removed after the loop, because removing during keySet
        // iteration would throw ConcurrentModificationException. Replacing a value under an
        // existing key is allowed during iteration.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null || filteredKeys.contains(key)) {
                sets.add(key);
            } else {
                int length = value.length();
                // A value of 250 or more characters is cut to its first 250: a 300-character value
                // keeps 250, and one of exactly 250 stays the same.
                if (length >= 250) {
                    params.put(key, value.substring(0, 250));
                }
            }
        }
        //过滤需要过滤的参数值
        for (String key : sets) {
            params.remove(key);
        }
        return params;
    }


    /**
     * When another page is current, it is ended first, and if it differs from the new page it is
     * queued as pending. For example, start A and then start B sends end A and start B; a later
     * stop A is absorbed and stop B ends B. Starting the same page twice ends it and restarts it.
     */
    @Override
    public void onPageStart(String page) {
        if (page == null) {
            Logger.e("UmengStats", "onPageStart: page is null");
            return;
        }
        if (currentPage == null) {
            currentPage = page;

            startPage(page);
        } else {
            Logger.i("UmengStats", "onPageStart: auto stop page:" + currentPage);
            endPage(currentPage);

            if (!page.equals(currentPage)) {
                pendingPages.add(currentPage);
            }
            startPage(page);
            currentPage = page;
        }
    }

    @Override
    public void onPageStop(String page) {
        if (page == null) {
            Logger.e("UmengStats", "onPageStop: page is null");
            return;
        }
        // Stopping a pending page removes one queue entry and sends nothing. Only stopping
        // currentPage sends the end event and clears currentPage; any other page is only logged.
        if (pendingPages.remove(page)) {
            Logger.i("UmengStats", "onPageStop: page has stoped! " + page);
        } else if (page.equals(currentPage)) {
            currentPage = null;
            endPage(page);
        } else {
            Logger.e("UmengStats", "onPageStop: page only stop!");
        }
    }

    /**
     * Page boundaries are sent as ordinary events through onEvent, so they carry page_name and
     * pass the same filtering.
     */
    private void startPage(String page) {
        onEvent("umeng_page_start", page, null);
    }

    private void endPage(String page) {
        onEvent("umeng_page_end", page, null);
    }
}
