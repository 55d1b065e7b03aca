/*
 * Gives GdtSplashAdRequest the float-mode splash view through the shared ZxAdViewCreator, with an
 * empty ZxViewAdData as its ad data.
 */
package com.lanrera.android.ad.gdt.splash;

import com.qq.e.ads.splash.SplashAD;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;

class GdtSplashViewCreator extends ZxAdViewCreator {

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object baseAd) {
        return createAdData((SplashAD) baseAd);
    }

    public GdtSplashViewCreator(IAdConfig config, SplashAD baseAd) {
        super(config, baseAd);
    }

    protected ZxViewAdData createAdData(SplashAD baseAd) {
        // The SplashAD argument is not read, so the null ad that GdtSplashAdRequest passes in is
        // accepted.
        return new ZxViewAdData();
    }
}
