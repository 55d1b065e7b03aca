/*
 * Process-wide map from slot id to the last index the ad API returned for that slot. `get` turns
 * an unknown slot into an empty string so it can be sent as a request parameter.
 */
package com.lanrera.android.ad.zx.core;

import java.util.HashMap;
import java.util.Map;

public class SlotIndexStore {
    private static Map<String, String> indexes = new HashMap<>();

    public static void put(String slotId, String index) {
        indexes.put(slotId, index);
    }

    public static String get(String slotId) {
        String index = indexes.get(slotId);
        if (index == null) {
            index = "";
        }
        return index;
    }

}
