/*
 * Turns a banner config into a live request. It reads the comma-separated slot ids from the ad
 * group's "slSlotIdArray" attribute and stores them on the config. It then builds an
 * SlBannerAdRequest, which starts loading as soon as it is constructed.
 */
package com.lanrera.android.ad.sl.banner;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlBannerAdLoader implements BannerAdLoader {

    @Override
    public AdRequest load(IAdConfig config) {
        // The config must be a BannerAdConfig, or the cast throws ClassCastException.
        return createRequest((BannerAdConfig) config);
    }

    public AdRequest createRequest(BannerAdConfig config) {
        config.setSlotIds(parseSlotIds(config.getAdGroup(), "slSlotIdArray"));
        return new SlBannerAdRequest(config);
    }

    private List<String> parseSlotIds(AdGroup group, String attrName) {
        List<String> slotIds = new ArrayList<>();
        String slotIdsWithCode = group.getAttr(attrName);
        // A missing or empty attribute yields an empty list rather than null.
        if (!TextUtils.isEmpty(slotIdsWithCode)) {
            // For "a,b" this gives ["a","b"]. Parts are not trimmed, so "a, b" keeps " b" with its
            // space.
            String[] temp = slotIdsWithCode.split(",");
            slotIds.addAll(Arrays.asList(temp));
        }
        return slotIds;
    }
}
