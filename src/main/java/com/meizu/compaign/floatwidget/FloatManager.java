/*
 * Persists the float widget's display rules in private SharedPreferences: the current id, its
 * switch type and the time the user last closed it. It also keeps an in-memory flag for a close
 * made during this instance's lifetime. updateFloatState resets the stored rules when the id
 * changes, updateCloseTime records a close, and canShow combines both into a yes/no answer.
 */
package com.meizu.compaign.floatwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class FloatManager {

    private static final String TAG = "FloatManager";

    private static final String COMPAIGN_ID_KEY = "compaign_id";
    private static final String LAST_CLOSE_TIME_KEY = "last_close_time";
    private static final String SWITCH_FLOAT_TYPE_KEY = "switch_float_type";
    public static final String PREF_NAME = "com.meizu.compaign.float_switcher_state";

    private SharedPreferences preferences = null;
    private boolean tempClose = false;

    public FloatManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void updateFloatState(long compaignId, boolean enabled, int switchFloatType) {
        Log.e(TAG, "updateFloatState-" + compaignId + "-" + enabled + "-" + switchFloatType);
        // State has been changed, clear old float switcher settings
        long oldId = preferences.getLong(COMPAIGN_ID_KEY, 0);
        // The same id that is still enabled keeps the stored close time. A new id, id 0 or a
        // disabled state wipes it, so a fresh id starts as never closed.
        if (compaignId == 0 || oldId != compaignId || !enabled) {
            preferences.edit().clear().apply();
        }
        if (compaignId > 0 && enabled) {
            preferences.edit().putLong(COMPAIGN_ID_KEY, compaignId)
                    .putInt(SWITCH_FLOAT_TYPE_KEY, switchFloatType)
                    .apply();
        }
    }

    public void updateCloseTime() {
        tempClose = true;
        preferences.edit().putLong(LAST_CLOSE_TIME_KEY, System.currentTimeMillis()).apply();
    }

    public boolean canShow() {
        int type = preferences.getInt(SWITCH_FLOAT_TYPE_KEY, 0);
        long lastTime = preferences.getLong(LAST_CLOSE_TIME_KEY, 0);
        boolean res = false;
        switch (type) {
            case 1:
                // Type 1 hides the widget only after a close made through this instance; type 3
                // below hides it for good once any close time is stored.
                res = tempClose ? false : true;
                break;
            case 3:
                res = (lastTime == 0) ? true : false;
                break;
            case 0:
            case 2:
            default:
                long now = System.currentTimeMillis();
                // Other types wait 24 h (86,400,000 ms). For example, a close at time T reads true
                // from T plus 25 h, and the stored time is then reset to 0 below.
                res = (now - lastTime > 24 * 60 * 60 * 1000) ? true : false;
        }
        if (res && lastTime > 0) {
            // Reset preferences
            preferences.edit().putLong(LAST_CLOSE_TIME_KEY, 0).apply();
        }
        return res;
    }
}
