/*
 * Marks a base ad config as an interaction request by reporting the INTERACTION format.
 */
package com.lanrera.android.ad.base.interaction;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class InteractionAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.INTERACTION;
    }
}
