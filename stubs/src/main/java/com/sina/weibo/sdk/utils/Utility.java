// Stand-in for the Weibo share SDK's Utility: a fresh unique id.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
