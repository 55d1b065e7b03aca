/*
 * Chooses between two banner request types on each load. With probability ttRenderRate percent it
 * returns a feed-style request using slot ids from ttRenderSlotIdArray. Otherwise it returns an
 * express banner request using ttSlotIdArray. Both attributes are comma-separated lists read from
 * the config's AdGroup.
 */
package com.lanrera.android.csj.banner;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CSJBannerAdLoader implements BannerAdLoader {

    @Override
    public AdRequest load(IAdConfig config) {
        // The config must be a BannerAdConfig, or the cast throws ClassCastException.
        return createRequest((BannerAdConfig) config);
    }

    public AdRequest createRequest(BannerAdConfig config) {
        AdGroup adGroup = config.getAdGroup();
        if (shouldUseRenderAd(adGroup)) {
            config.setSlotIds(getSlotIds(adGroup, "ttRenderSlotIdArray"));
            return new CSJFeedAdRequest(config);
        } else {
            config.setSlotIds(getSlotIds(adGroup, "ttSlotIdArray"));
            return new CSJBannerAdRequest(config);
        }
    }

    private int getRenderRate(AdGroup adGroup) {
        String renderRate = adGroup.getAttr("ttRenderRate");
        if (!TextUtils.isEmpty(renderRate)) {
            // A missing or empty attribute gives 0, which turns the render path off. A non-numeric
            // value throws NumberFormatException.
            return Integer.valueOf(renderRate);
        }
        return 0;
    }

    private List<String> getSlotIds(AdGroup adGroup, String attr) {
        List<String> ttSlotIdList = new ArrayList<>();
        String ttSlotIdArrayAttr = adGroup.getAttr(attr);
        if (!TextUtils.isEmpty(ttSlotIdArrayAttr)) {
            String[] ttSlotIdArray = ttSlotIdArrayAttr.split(",");
            ttSlotIdList.addAll(Arrays.asList(ttSlotIdArray));
        }
        return ttSlotIdList;
    }

    private boolean shouldUseRenderAd(AdGroup adGroup) {
        int renderRate = getRenderRate(adGroup);
        Random random = new Random();
        int i = random.nextInt(100);
        // nextInt(100) returns 0 to 99. A rate of 30 picks the render path about 30 times in 100.
        // A rate of 0 never picks it, and 100 or more always does.
        return i < renderRate;
    }
}
