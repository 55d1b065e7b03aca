/*
 * One ad source within an AdGroup, with its traffic rate, turns and exposure count.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

import java.io.Serializable;

/**
 * 广告源
 *
 */
@ServiceBean
public class Item implements Serializable {
    /**
     * Null marks an entry that isReplenishmentItemEmpty ignores; saveItem compares it by reference
     * with ==.
     */
    public AdCode adCode;
    /**
     * 流量分布比率
     */
    public int rate;
    /**
     * 轮数
     */
    public int turns;
    /**
     * 曝光次数
     */
    public int exposes;

    @Override
    public String toString() {
        return "Item{" +
                "adCode=" + adCode +
                ", rate=" + rate +
                ", turns=" + turns +
                ", exposes=" + exposes +
                '}';
    }
}
