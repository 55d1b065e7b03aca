/*
 * Stores and evaluates update check timing in the preferences returned by
 * UpdatePushManager.getPreference. Two independent schemes share those preferences. The main check
 * uses check_update_time, cur_need_update and an escalating interval level. The plugin check uses
 * only plugin_check_update_time, with a one-day default. BasePluginChecker calls
 * needCheckForPlugin first and stamps the time with markLastPluginCheckUpdateTime after the
 * request.
 */
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.update.push.UpdatePushManager;

/**
 * 更新检测间隔判断类。
 */
public class CheckInterval {
    public static final int CUR_STATUS_NEED = 1;
    public static final int CUR_STATUS_EXIST = 2;
    public static final int CUR_STATUS_NO_UPDATE = 3;

    /**
     * These are 3, 5 and 10 days in milliseconds: 1000*60*60*24 is 86,400,000, so LOW is
     * 259,200,000. The trailing L makes the last multiplication long.
     */
    public static final Long UPDATE_CHECK_INTERVAL_LEVEL_LOW = 1000 * 60 * 60 * 24 * 3L;
    public static final Long UPDATE_CHECK_INTERVAL_LEVEL_MIDDLE = 1000 * 60 * 60 * 24 * 5L;
    public static final Long UPDATE_CHECK_INTERVAL_LEVEL_HIGH = 1000 * 60 * 60 * 24 * 10L;
    public static final String PRI_KEY_PLUGIN_CHECK_UPDATE_TIME = "plugin_check_update_time";
    /*
     * 间隔是否合理
     */
    public static final boolean needCheck(Context context,long interval) {
        long lastTime = getLastCheckUpdateTime(context);
        int curStatus = getCurUpdateStatus(context);
        long intervalLevel=getIntervalLevel(context);
        // A stored CUR_STATUS_NEED, or no recorded time (0, as written by
        // clearLastCheckUpdateTime), forces a check whatever the interval.
        if (curStatus != CUR_STATUS_NEED && lastTime > 0) {
            long curTime = System.currentTimeMillis();
            //如果传过来的interval不大于0，则用保存的间隔级别
            if(interval<=0){
            	interval=intervalLevel;
            }
            
            // Math.abs also counts a stored time in the future, for example after the clock is set
            // back, as elapsed. Example: interval 0, level LOW, last check 4 days ago gives
            // 345,600,000 > 259,200,000, so the result is true. At exactly 3 days the result is
            // false, because the test is strictly greater than.
            return (Math.abs(curTime - lastTime) > interval);
        } else {
            return true;
        }
    }

    /*
     * 上次获取时间
     */
    public static final long getLastCheckUpdateTime(Context context) {
        SharedPreferences prefs = UpdatePushManager.getPreference(context);
        if (null != prefs) {
            return prefs.getLong("check_update_time", 0);
        }
        return 0;
    }

    public static final void markLastCheckUpdateTime(Context context) {
        setLastCheckUpdateTime(context, System.currentTimeMillis());
    }
    
    private static final void setLastCheckUpdateTime(Context context, long time) {
        SharedPreferences.Editor etPrefs = UpdatePushManager.getPreference(context).edit();
        etPrefs.putLong("check_update_time", time);
        etPrefs.apply();
    }

    public static final void clearLastCheckUpdateTime(Context context) {
        setLastCheckUpdateTime(context, 0);
    }

    /*
     * 上次安装状态
     */
    private static final int getCurUpdateStatus(Context context) {
        SharedPreferences preferences = UpdatePushManager.getPreference(context);
        if (null != preferences) {
            return preferences.getInt("cur_need_update", 0);
        }
        return 0;
    }
    
    public static final void markCurUpdateStatus(Context context,int status){
    	   SharedPreferences.Editor etPrefs = UpdatePushManager.getPreference(context).edit();
           etPrefs.putInt("cur_need_update", status);
           etPrefs.apply();
    }
    
    /****************************************下面是处理多插件需要用到的新的轮询机制*****************************************************/

    public static final long getLastPluginCheckUpdateTime(Context context){
    	
    	SharedPreferences sp = UpdatePushManager.getPreference(context);
    	if(sp != null) {
    		return sp.getLong(CheckInterval.PRI_KEY_PLUGIN_CHECK_UPDATE_TIME, 0);
    	}
    	return 0;
    }
    
    public static final boolean needCheckForPlugin(Context context,long interval) {
    	
    	long lastTime = getLastPluginCheckUpdateTime(context);
    	boolean shouldCheck = true;
    	if(lastTime > 0) {
			long curTime = System.currentTimeMillis();
			if(interval<=0){
				// A non-positive interval falls back to one day, 86,400,000 ms. Unlike needCheck,
				// no stored level or update status is consulted.
				interval = 1000 * 60 * 60 * 24;
            }
			shouldCheck = Math.abs(curTime - lastTime) > interval;
    	}
    	return shouldCheck;
    }
    
    public static final void markLastPluginCheckUpdateTime(Context context) {
    	SharedPreferences.Editor editor = UpdatePushManager.getPreference(context).edit();
    	editor.putLong(PRI_KEY_PLUGIN_CHECK_UPDATE_TIME,  System.currentTimeMillis());
    	editor.apply();
    }
    
    /****************************************上面是处理多插件需要用到的新的轮询机制*****************************************************/
    
	private static final long getIntervalLevel(Context context) {

		long intervalLevel = UPDATE_CHECK_INTERVAL_LEVEL_LOW;
		SharedPreferences prefs = UpdatePushManager.getPreference(context);
		if (null != prefs) {
			// A missing key yields LOW, and -1, written by clearIntervalLevel, is also mapped to
			// LOW below.
			intervalLevel = prefs.getLong("last_check_interval_level", intervalLevel);
		}

		if (intervalLevel == -1) {//未设置过级别时使用LOW
			intervalLevel = UPDATE_CHECK_INTERVAL_LEVEL_LOW;
		}
		return intervalLevel;
	}

	public static final void improveIntervalLevel(Context context) {
		SharedPreferences prefs = UpdatePushManager.getPreference(context);
		// Steps -1 to LOW, LOW to MIDDLE and MIDDLE to HIGH. HIGH and any other stored value are
		// written back unchanged. The == tests compare values, because intervalLevel is a
		// primitive long and the Long constants are unboxed.
		long intervalLevel = prefs.getLong("last_check_interval_level", -1);//未设置过级别时从LOW开始
		if (intervalLevel == -1) {
			intervalLevel = UPDATE_CHECK_INTERVAL_LEVEL_LOW;
		} else if (intervalLevel == UPDATE_CHECK_INTERVAL_LEVEL_LOW) {
			intervalLevel = UPDATE_CHECK_INTERVAL_LEVEL_MIDDLE;
		} else if (intervalLevel == UPDATE_CHECK_INTERVAL_LEVEL_MIDDLE) {
			intervalLevel = UPDATE_CHECK_INTERVAL_LEVEL_HIGH;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_check_interval_level", intervalLevel);
		editor.apply();
	}

	public static final void clearIntervalLevel(Context context) {
		SharedPreferences.Editor editor = UpdatePushManager.getPreference(context).edit();
		// -1 marks the level as unset, so getIntervalLevel returns LOW and the next
		// improveIntervalLevel starts again at LOW.
		editor.putLong("last_check_interval_level", -1);
		editor.apply();
	}

}
