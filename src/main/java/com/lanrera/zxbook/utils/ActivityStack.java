/*
 * Keeps a list of the app's live activities in creation order. Once it is registered as the
 * Application's lifecycle callbacks, each created activity is appended and each destroyed one is
 * removed, so the last entry is the most recently created activity still alive. Callers read that
 * top entry or ask whether an activity of a given class is still alive. A start time is stored
 * alongside for whoever sets it.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in start order, fed by the Application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();
    private long startTime;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no activity is alive; otherwise the most recently created one, which is not
     * necessarily the one in front.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Subclasses of cls count too, since isInstance is used.
     */
    public boolean contains(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            if (cls.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activity does not override equals, so only this exact instance is removed.
        activities.remove(activity);
    }

    /**
     * The other lifecycle stages don't change which activities exist, so they leave the list
     * alone.
     */
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
