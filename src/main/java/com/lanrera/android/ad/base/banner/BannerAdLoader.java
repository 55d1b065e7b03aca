/*
 * Ties the generic ad loader to banner configs and adds no methods.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.IAdLoader;

public interface BannerAdLoader extends IAdLoader<BannerAdConfig> {
}
