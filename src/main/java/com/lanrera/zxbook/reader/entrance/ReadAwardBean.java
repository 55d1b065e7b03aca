/*
 * A server JSON model for the free-reading award task. taskTodayInfo holds ordered tiers, each
 * with a minutes threshold and either a score or money. todayExecTimes indexes the next tier:
 * tiers before it have been executed today, and at or past the tier count the day is done. The
 * config string holds JSON with "success" and "fail" link items, which parseConfig or parseConfig2
 * copy into awardItem and shopItem.
 */
package com.lanrera.zxbook.reader.entrance;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.common.router.Router2;

import java.util.Map;

@ServiceBean
public class ReadAwardBean {
    /**
     * Returned by getNextAwardMinutes when there is no tier data or every tier is done.
     */
    public static final int NONE_AWARD = -1;
    DailyAwardConfig taskTodayInfo;
    public String taskName;
    public Item awardItem;
    public Item shopItem;
    String config;

    public Item getAwardItem() {
        return awardItem;
    }

    public void setAwardItem(Item awardItem) {
        this.awardItem = awardItem;
    }

    public void setShopItem(Item shopItem) {
        this.shopItem = shopItem;
    }

    public Item getShopItem() {
        return shopItem;
    }

    /**
     * Each key is parsed separately from a generic map, so a missing key leaves the matching field
     * as it was.
     */
    public void parseConfig2() {
        if (!TextUtils.isEmpty(config)) {
            Map<String, JsonElement> map = JsonUtil.fromJson(config, new com.google.gson.reflect.TypeToken<Map<String, JsonElement>>() {
            }.getType());
            if (map == null) return;
            JsonElement success = map.get("success");
            if (success != null) {
                awardItem = JsonUtil.fromJson(success.toString(), Item.class);
            }
            JsonElement fail = map.get("fail");
            if (fail != null) {
                shopItem = JsonUtil.fromJson(fail.toString(), Item.class);
            }
        }
    }

    public void parseConfig() {
        if (!TextUtils.isEmpty(config)) {
            // Typed parse: under Gson's handling of missing fields, an absent "success" or "fail"
            // key sets the field to null.
            Config t = JsonUtil.fromJson(config, Config.class);
            if (t == null) return;
            awardItem = t.success;
            shopItem = t.fail;
        }
    }

    /**
     * Example: thresholds [10, 30, 60] with todayExecTimes 1 return 30; with todayExecTimes 3 they
     * return NONE_AWARD.
     */
    public int getNextAwardMinutes() {
        if (taskTodayInfo == null || taskTodayInfo.readScoreExts == null)
            return NONE_AWARD;
        int length = taskTodayInfo.readScoreExts.length;
        int todayExecTimes = taskTodayInfo.todayExecTimes;
        if (todayExecTimes < length) {
            return taskTodayInfo.readScoreExts[todayExecTimes].readTime;
        } else
            return NONE_AWARD;
    }

    /**
     * Returns the most recently executed tier's threshold: with [10, 30, 60] and todayExecTimes 1
     * it gives 10; with todayExecTimes 0 it gives 0.
     */
    public int getShownAwardMinutes() {
        if (taskTodayInfo == null || taskTodayInfo.readScoreExts == null) return 0;
        int length = taskTodayInfo.readScoreExts.length;
        int times = taskTodayInfo.todayExecTimes - 1;
        if (times >= 0 && times < length) {
            return taskTodayInfo.readScoreExts[times].readTime;
        } else {
            return 0;
        }
    }

    public boolean hasTask() {
        return taskTodayInfo != null
                && taskTodayInfo.readScoreExts != null
                && taskTodayInfo.readScoreExts.length > 0;
    }

    /**
     * hasTask and isEnd can both be true, when tiers exist and all are done.
     */
    public boolean isEnd() {
        return taskTodayInfo != null
                && taskTodayInfo.readScoreExts != null
                && taskTodayInfo.todayExecTimes >= taskTodayInfo.readScoreExts.length;
    }

    @ServiceBean
    public static class DailyAwardConfig {
        int campaignId;
        int taskId;
        int todayConsumeTimes;
        int todayExecTimes;
        String today;
        ReadScoreExt[] readScoreExts;
        int todayScore;
        int todayConsumeScore;
    }

    @ServiceBean
    public static class ReadScoreExt {
        int score;
        /**
         * Hundredths of a unit, which the dialog divides by 100.
         */
        int money;
        int readTime;
    }

    @ServiceBean
    public static class Item {
        public String title;
        public String url;
        public String text;

        public void jump(Context context, String source) {
            String url = this.url;
            if (TextUtils.isEmpty(url)) return;
            // Adds source to the target URL, then passes it as the url parameter of the /website
            // route. Uri.Builder encodes both values. An empty url does nothing.
            String realUrl = Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString();
            Uri.Builder builder = Router2.buildUri("/website")
                    .appendQueryParameter("url", realUrl);
            Router2.handleUri(context, (!TextUtils.isEmpty(title) ? builder.appendQueryParameter("title", title) : builder).build());
        }
    }

    @ServiceBean
    private static class Config {
        Item success;
        Item fail;
    }
}
