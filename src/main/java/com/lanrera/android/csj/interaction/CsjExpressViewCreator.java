/*
 * Wraps an already rendered express ad view so the shared view-creator base can build its ad view
 * from it.
 */
package com.lanrera.android.csj.interaction;

import android.view.View;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;

public class CsjExpressViewCreator extends ZxAdViewCreator {
    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object adObj) {
        return createViewData((View) adObj);
    }

    public CsjExpressViewCreator(IAdConfig config, View expressView) {
        super(config, expressView);
    }

    /**
     * The same view serves as both the display view and the origin data. No title, description or
     * images are filled in.
     */
    protected ZxViewAdData createViewData(View adView) {
        ZxViewAdData zxViewAdData = new ZxViewAdData();
        zxViewAdData.setAdView(adView);
        zxViewAdData.setOriginData(adView);
        return zxViewAdData;
    }
}
