/*
 * Ad rule config for one position: an ad-free flag plus the ad groups, from which getAdGroup
 * returns the one active now.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位的广告规则配置
 *
 */
@ServiceBean
public class AdRuleConfig implements Serializable {
    public PositionCode positionCode;
    /**
     * 是否广告免除
     */
    public boolean adFree;
    /**
     * 广告组
     */
    public List<AdGroup> adGroups;

    /**
     * Returns the first group in list order whose window holds now, with both bounds excluded:
     * start 1000 and end 2000 miss at now 1000. Returns null if there is no list or no match.
     */
    public AdGroup getAdGroup() {
        if (adGroups == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (AdGroup adGroup : adGroups) {
            if (now > adGroup.startTime && now < adGroup.endTime){
                return adGroup;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdRuleConfig{" +
                "positionCode=" + positionCode +
                ", adFree=" + adFree +
                ", adGroups=" + adGroups +
                '}';
    }
}
