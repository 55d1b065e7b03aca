/*
 * Wraps one fetched ad as a banner item and picks its layout from the ad's show type.
 * "type_horizontal" selects `AD_VIEW_BANNER_SMALL`; every other value, including null (the
 * constant-first `equals` tolerates it), selects `AD_VIEW_BANNER_SMALL_ZX`.
 */
package com.lanrera.android.ad.zx.banner;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.zx.core.BaseAdView;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;

public class ZxBannerItemView extends BaseAdView {


    ZxBannerItemView(IAdConfig adConfig, ApiAdResultBean.ApiFeedAdBean apiNativeAd) {
        super(adConfig, apiNativeAd);
        if ("type_horizontal".equals(apiNativeAd.showType)) {
            mAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL);
        } else {
            mAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL_ZX);
        }
    }
}
