/*
 * Marks a base ad config as a full-screen video request by reporting the FULLSCREEN_VIDEO format.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class FullScreenVideoAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.FULLSCREEN_VIDEO;
    }
}
