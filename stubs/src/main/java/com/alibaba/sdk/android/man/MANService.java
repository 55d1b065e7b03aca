package com.alibaba.sdk.android.man;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/* Stand-in for the Aliyun mobile analytics SDK (not served): records and sends nothing. */
public class MANService {
    public static class Tracker {
        /**
         * Drops each hit, where the Aliyun SDK uploads it; every other method in this stub does
         * nothing as well.
         */
        public void send(Map<String, String> hit) { }
    }

    public static class Analytics {
        private final Tracker tracker = new Tracker();

        public void setChannel(String channel) { }
        public void init(Application application, Context context, String appKey, String appSecret) { }
        public void turnOffAutoPageTrack() { }
        public void updateUserAccount(String name, String userId) { }
        public Tracker getDefaultTracker() { return tracker; }
    }

    public static class PageHitHelper {
        public void pageAppear(Activity activity) { }
        public void pageDisAppear(Activity activity) { }
    }

    private final Analytics analytics = new Analytics();
    private final PageHitHelper pageHitHelper = new PageHitHelper();

    public Analytics getMANAnalytics() { return analytics; }
    public PageHitHelper getMANPageHitHelper() { return pageHitHelper; }
}
