/*
 * Marks a base ad config as a banner request by reporting the BANNER format.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class BannerAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.BANNER;
    }
}
