/*
 * Marks a base ad config as a feed request by reporting the FEED format.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class FeedAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.FEED;
    }
}
