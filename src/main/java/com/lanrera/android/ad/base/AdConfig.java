package com.lanrera.android.ad.base;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An ad provider's app id and the slot ids used when the rule config names none.
 */
public class AdConfig {
    private String appId;
    private String appName;
    private final Map<ZxAdSlot, List<String>> slots = new EnumMap<>(ZxAdSlot.class);
    private final Map<ZxAdSlot, List<String>> horizontalSlots = new EnumMap<>(ZxAdSlot.class);

    public String getAppId() {
        return appId;
    }

    public AdConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public AdConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    private AdConfig add(Map<ZxAdSlot, List<String>> map, ZxAdSlot slot, String id) {
        List<String> ids = map.get(slot);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(slot, ids);
        }
        ids.add(id);
        return this;
    }

    /** The slot ids of a slot, in the order added; an empty list when none. */
    public List<String> getSlotIds(ZxAdSlot slot, boolean horizontal) {
        List<String> ids = (horizontal ? horizontalSlots : slots).get(slot);
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    public AdConfig addSplashSlotId(String id) { return add(slots, ZxAdSlot.SPLASH, id); }
    public AdConfig addFeedSlotId(String id) { return add(slots, ZxAdSlot.FEED, id); }
    public AdConfig addFeedHorizontalSlotId(String id) { return add(horizontalSlots, ZxAdSlot.FEED, id); }
    public AdConfig addChapterEndFeedSlotId(String id) { return add(slots, ZxAdSlot.CHAPTER_END_FEED, id); }
    public AdConfig addChapterEndFeedHorizontalSlotId(String id) { return add(horizontalSlots, ZxAdSlot.CHAPTER_END_FEED, id); }
    public AdConfig addPermanentFreeFeedId(String id) { return add(slots, ZxAdSlot.PERMANENT_FREE_FEED, id); }
    public AdConfig addPermanentFreeFeedHorizontalId(String id) { return add(horizontalSlots, ZxAdSlot.PERMANENT_FREE_FEED, id); }
    public AdConfig addRewardVideoSlotId(String id) { return add(slots, ZxAdSlot.REWARD_VIDEO, id); }
    public AdConfig addCreditEarnId(String id) { return add(slots, ZxAdSlot.CREDIT_EARN, id); }
    public AdConfig addChapterEndId(String id) { return add(slots, ZxAdSlot.CHAPTER_END, id); }
    public AdConfig addGetReadTimeId(String id) { return add(slots, ZxAdSlot.GET_READ_TIME, id); }
    public AdConfig addReaderCreditEarnId(String id) { return add(slots, ZxAdSlot.READER_CREDIT_EARN, id); }
    public AdConfig addFreeFeedSlotId(String id) { return add(slots, ZxAdSlot.FREE_FEED, id); }
    public AdConfig addReaderBottomBannerId(String id) { return add(slots, ZxAdSlot.READER_BOTTOM_BANNER, id); }
}
