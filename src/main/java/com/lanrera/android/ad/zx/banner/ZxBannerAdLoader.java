/*
 * Builds a banner ad request from a generic config. `load` casts the config to a banner config.
 * `createRequest` fills its slot id list from the group's comma-separated "zxSlotIdArray"
 * attribute and then constructs a `ZxBannerAdRequest`, whose construction schedules the first
 * fetch.
 */
package com.lanrera.android.ad.zx.banner;

import android.text.TextUtils;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZxBannerAdLoader implements BannerAdLoader {
    @Override
    public AdRequest load(IAdConfig adConfig) {
        // The cast throws `ClassCastException` for any config that is not a `BannerAdConfig`.
        return createRequest((BannerAdConfig)adConfig);
    }

    public AdRequest createRequest(BannerAdConfig adConfig) {
        adConfig.setSlotIds(parseSlotIds(adConfig.getAdGroup(), "zxSlotIdArray"));
        return new ZxBannerAdRequest(adConfig);
    }

    private List<String> parseSlotIds(AdGroup adZxGroup, String attr) {
        List<String> slotIdList = new ArrayList<>();
        String slotIdArrayStr = adZxGroup.getAttr(attr);
        if (!TextUtils.isEmpty(slotIdArrayStr)) {
            // A missing or empty attribute gives an empty list. Pieces are not trimmed, so "a, b"
            // yields "a" and " b", and `String.split` drops trailing empty pieces ("a,b," gives
            // two ids).
            String[] slotIdArray = slotIdArrayStr.split(",");
            slotIdList.addAll(Arrays.asList(slotIdArray));
        }
        return slotIdList;
    }
}
