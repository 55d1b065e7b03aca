/*
 * Holds one ad group of a position's rules: an order number, a millisecond time window, key/value
 * attrs and lists of source items. getSlotId reads a source's slot ids from attrs and falls back
 * to the SDK default when none is set. saveSlotIds and saveItem change the group in place, by
 * adding attrs or by rewriting item rates.
 */
package com.lanrera.android.ad.base.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.network.ServiceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 广告组
 *
 */
@ServiceBean
public class AdGroup implements Serializable, Comparable<AdGroup> {
    /**
     * Shared instance with every field at its default: null lists, null sourceType, and zero
     * orderNo and times.
     */
    public static final AdGroup DEFAULT = new AdGroup();
    public SourceType sourceType;
    /**
     * 序号
     */
    public int orderNo;
    /**
     * 开始时间，毫秒
     */
    public long startTime;
    /**
     * 结束时间，毫秒
     */
    public long endTime;
    public List<Attr> attrs;
    public List<Item> items;
    public List<Item> replenishmentItems;
    public List<FirstScreenAd> firstScreenAds;


    /**
     * Not included in toString; saveItem rewrites its rates along with those in items.
     */
    public List<Item> cacheAllItems;

    /**
     * Sorts by orderNo descending: for this at 5 and o at 2 the result is 2 - 5 = -3, so this
     * comes first.
     */
    @Override
    public int compareTo(@NonNull AdGroup o) {
        return o.orderNo - this.orderNo;
    }

    /**
     * Joins the four fields with underscores, e.g. orderNo 3, startTime 1000 and endTime 2000 give
     * <sourceType>_3_1000_2000; a null sourceType prints as null.
     */
    public String getId() {
        return sourceType + "_" + orderNo + "_" + startTime + "_" + endTime;
    }

    /**
     * Linear scan that returns the value of the first attr whose key matches, using null-safe
     * TextUtils.equals; returns null when attrs is null or no key matches.
     */
    public String getAttr(String key) {
        if (attrs == null) {
            return null;
        }
        for (Attr attr : attrs) {
            if (TextUtils.equals(attr.key, key)) {
                return attr.value;
            }
        }
        return null;
    }

    public String getSlotId() {
        return getAttr(Attr.KEY_SELF_SLOT_ID);
    }

    /**
     * Picks the horizontal or vertical key for the given source (CSJ reads the tt keys) and splits
     * its value on commas. A null adCode throws at the switch.
     */
    public List<String> getSlotId(AdCode adCode, ZxAdSlot slot, boolean isHorizontal) {
        String id = null;

        switch (adCode) {
            case GDT:
                id = getAttr(isHorizontal ? Attr.KEY_GDT_SLOT_ID_HORIZONTAL : Attr.KEY_GDT_SLOT_ID);
                break;
            case CSJ:
                id = getAttr(isHorizontal ? Attr.KEY_TT_SLOT_ID_HORIZONTAL : Attr.KEY_TT_SLOT_ID);
                break;
            case WY:
                id = getAttr(isHorizontal ? Attr.KEY_WY_SLOT_ID_HORIZONTAL : Attr.KEY_WY_SLOT_ID);
                break;
            case MZ:
                id = getAttr(isHorizontal ? Attr.KEY_MZ_SLOT_ID_HORIZONTAL : Attr.KEY_MZ_SLOT_ID);
                break;
            case JN:
                id = getAttr(isHorizontal ? Attr.KEY_JN_SLOT_ID_HORIZONTAL : Attr.KEY_JN_SLOT_ID);
                break;
            case VIVO:
                id = getAttr(isHorizontal ? Attr.KEY_VIVO_SLOT_ID_HORIZONTAL : Attr.KEY_VIVO_SLOT_ID);
                break;
            case BIRD:
                id = getAttr(isHorizontal ? Attr.KEY_BIRD_SLOT_ID_HORIZONTAL : Attr.KEY_BIRD_SLOT_ID);
                break;
            case ZX:
                id = getAttr(isHorizontal ? Attr.KEY_ZX_SLOT_ID_HORIZONTAL : Attr.KEY_ZX_SLOT_ID);
                break;
            case KS:
                id = getAttr(isHorizontal ? Attr.KEY_KS_SLOT_ID_HORIZONTAL : Attr.KEY_KS_SLOT_ID);
                break;
            case FISH:
                id = getAttr(isHorizontal ? Attr.KEY_FISH_SLOT_ID_HORIZONTAL : Attr.KEY_FISH_SLOT_ID);
                break;
            case BXM:
                id = getAttr(isHorizontal ? Attr.KEY_BXM_SLOT_ID_HORIZONTAL : Attr.KEY_BXM_SLOT_ID);
                break;
            case XD:
                id = getAttr(isHorizontal ? Attr.KEY_XD_SLOT_ID_HORIZONTAL : Attr.KEY_XD_SLOT_ID);
                break;
            case MT:
                id = getAttr(isHorizontal ? Attr.KEY_MT_SLOT_ID_HORIZONTAL : Attr.KEY_MT_SLOT_ID);
                break;
            case SL:
                id = getAttr(isHorizontal ? Attr.KEY_SL_SLOT_ID_HORIZONTAL : Attr.KEY_SL_SLOT_ID);
                break;
        }
        // A missing or empty attr defers to the SDK default for this source, slot and orientation.
        if (TextUtils.isEmpty(id)) {
            return VelriZoSdk.getInstance().getDefaultSlotId(adCode, slot, isHorizontal);
        }
        // Split keeps spaces and drops trailing empty parts: "a, b," gives ["a", " b"]. The
        // returned list is fixed-size, so callers cannot add or remove entries.
        return Arrays.asList(id.split(","));
    }

    /**
     * Counts only entries that have an adCode, working on a copy so replenishmentItems itself is
     * not changed. True for a null list or one whose items all lack an adCode.
     */
    public boolean isReplenishmentItemEmpty() {
        if (replenishmentItems == null) {
            return true;
        }
        List<Item> copy = new ArrayList<>(replenishmentItems);
        for (Iterator<Item> iterator = copy.iterator(); iterator.hasNext(); ) {
            Item item = iterator.next();
            if (item.adCode == null) {
                iterator.remove();
            }
        }
        return copy.isEmpty();
    }

    /**
     * Appends a new attr under the vertical key for the source, even if one with that key already
     * exists; nothing happens when attrs is null.
     */
    public void saveSlotIds(AdCode adCode, String slotIds) {
        if (attrs == null) {
            return;
        }
        switch (adCode) {
            case GDT:
                attrs.add(new Attr(Attr.KEY_GDT_SLOT_ID, slotIds));
                break;
            case CSJ:
                attrs.add(new Attr(Attr.KEY_TT_SLOT_ID, slotIds));
                break;
            case WY:
                attrs.add(new Attr(Attr.KEY_WY_SLOT_ID, slotIds));
                break;
            case BIRD:
                attrs.add(new Attr(Attr.KEY_BIRD_SLOT_ID, slotIds));
                break;
            case ZX:
                attrs.add(new Attr(Attr.KEY_ZX_SLOT_ID, slotIds));
                break;
            case KS:
                attrs.add(new Attr(Attr.KEY_KS_SLOT_ID, slotIds));
                break;
            case FISH:
                attrs.add(new Attr(Attr.KEY_FISH_SLOT_ID, slotIds));
                break;
            case BXM:
                attrs.add(new Attr(Attr.KEY_BXM_SLOT_ID, slotIds));
                break;
            case XD:
                attrs.add(new Attr(Attr.KEY_XD_SLOT_ID, slotIds));
                break;
            case MT:
                attrs.add(new Attr(Attr.KEY_MT_SLOT_ID, slotIds));
                break;
            case SL:
                attrs.add(new Attr(Attr.KEY_SL_SLOT_ID, slotIds));
                break;
        }
    }

    /**
     * Gives the matching source rate 100 and every other source 0, and resets turns to 0, in both
     * items and cacheAllItems; e.g. GDT 30 and CSJ 70 become GDT 0 and CSJ 100 after
     * saveItem(CSJ).
     */
    public void saveItem(AdCode adCode) {
        changeItemsRateAndTurns(items, adCode);
        changeItemsRateAndTurns(cacheAllItems, adCode);
    }

    /**
     * Null or empty lists are skipped. An item with a null adCode gets 0, unless the adCode passed
     * in is null too, in which case it gets 100.
     */
    private static void changeItemsRateAndTurns(List<Item> items, AdCode adCode) {
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                item.rate = item.adCode == adCode ? 100 : 0;
                item.turns = 0;
            }
        }
    }

    @Override
    public String toString() {
        return "AdGroup{" +
                "sourceType=" + sourceType +
                ", orderNo=" + orderNo +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", attrs=" + attrs +
                ", items=" + items +
                ", replenishmentItems=" + replenishmentItems +
                ", firstScreenAds=" + firstScreenAds +
                '}';
    }
}
