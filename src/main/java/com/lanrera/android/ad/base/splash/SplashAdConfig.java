/*
 * Marks a base ad config as a splash request by reporting the SPLASH format.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class SplashAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.SPLASH;
    }
}
