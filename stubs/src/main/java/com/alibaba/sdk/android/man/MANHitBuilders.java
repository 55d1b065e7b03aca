package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Aliyun mobile analytics SDK (not served): records and sends nothing. */
public final class MANHitBuilders {
    private MANHitBuilders() {
    }

    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public MANCustomHitBuilder(String event) {
            hit.put("event", event);
        }

        public MANCustomHitBuilder setEventPage(String page) {
            hit.put("page", page);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                hit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
