/*
 * Reuses the feed view creator for banner ads with full-screen video turned off; its only
 * difference is that customAdType returns true.
 */
package com.lanrera.android.ad.gdt.banner;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.gdt.feed.GdtFeedAdViewCreator;

class GdtBannerAdViewCreator extends GdtFeedAdViewCreator {

	public GdtBannerAdViewCreator(IAdConfig config, NativeUnifiedADData adData) {
		super(config, adData, false);
	}

    @Override
    protected boolean customAdType() {
        return true;
    }

}
