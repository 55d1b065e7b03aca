package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Picks the network of a request from the group's items by their rates, and counts the requests
 * of each slot and network (the count picks the next slot id in turn).
 */
public final class AdLoaderHelper {
    private static final AdLoaderHelper INSTANCE = new AdLoaderHelper();
    private final Map<String, Integer> requestTimes = new HashMap<>();
    private final Random random = new Random();

    public static AdLoaderHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A network with a provider, chosen with a chance proportional to its rate; null when the
     * group has none.
     */
    public AdCode getAdCodeByRate(AdGroup adGroup, ZxAdSlot slot) {
        if (adGroup == null || adGroup.items == null) {
            return null;
        }
        List<Item> items = new ArrayList<>();
        int total = 0;
        for (Item item : adGroup.items) {
            if (item.adCode != null && item.rate > 0 && VelriZoSdk.getInstance().support(item.adCode)) {
                items.add(item);
                total += item.rate;
            }
        }
        if (total == 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (Item item : items) {
            pick -= item.rate;
            if (pick < 0) {
                return item.adCode;
            }
        }
        return items.get(items.size() - 1).adCode;
    }

    /**
     * How many requests this slot made with this network before; counts this one.
     */
    public synchronized int getRequestTimes(ZxAdSlot slot, AdCode adCode) {
        String key = slot + "_" + adCode;
        Integer times = requestTimes.get(key);
        int value = times == null ? 0 : times;
        requestTimes.put(key, value + 1);
        return value;
    }
}
