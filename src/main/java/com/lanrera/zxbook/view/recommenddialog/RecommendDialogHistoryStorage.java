/*
 * Keeps show counters for recommend windows in a private preferences file, through one shared
 * instance. Daily counters carry today's value from TimeUtil in their key, so a new day starts
 * them from zero while older entries stay in the file. The total per key never resets.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.TimeUtil;

/**
 * How often recommend windows were shown: per group and per key today, and per key in total
 * (prefs "recommend_dialog_history"; daily counts are keyed by the date).
 */
class RecommendDialogHistoryStorage {
    private static final RecommendDialogHistoryStorage INSTANCE = new RecommendDialogHistoryStorage();
    private final SharedPreferences prefs = AppUtils.getContext().getSharedPreferences("recommend_dialog_history", Context.MODE_PRIVATE);

    static RecommendDialogHistoryStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Each counter is read, raised by one, and all three are written in one apply. Example: with
     * group "system" shown twice today, group_<today>_system goes from 2 to 3, and the key's daily
     * and total counters rise the same way.
     */
    void addHistory(String group, String key) {
        String today = String.valueOf(TimeUtil.getToday());
        prefs.edit()
                .putInt("group_" + today + "_" + group, getGroupDailyCount(group) + 1)
                .putInt("key_" + today + "_" + key, getKeyDailyCount(key) + 1)
                .putInt("key_total_" + key, getKeyTotalCount(key) + 1)
                .apply();
    }

    int getGroupDailyCount(String group) {
        return prefs.getInt("group_" + TimeUtil.getToday() + "_" + group, 0);
    }

    int getKeyDailyCount(String key) {
        return prefs.getInt("key_" + TimeUtil.getToday() + "_" + key, 0);
    }

    int getKeyTotalCount(String key) {
        return prefs.getInt("key_total_" + key, 0);
    }
}
