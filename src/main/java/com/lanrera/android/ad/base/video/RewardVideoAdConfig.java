/*
 * Marks a base ad config as a reward video request by reporting the VIDEO format.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class RewardVideoAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.VIDEO;
    }
}
