/*
 * Ties the generic ad loader to reward video configs and adds no methods.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.IAdLoader;

public interface RewardVideoAdLoader extends IAdLoader<RewardVideoAdConfig> {
}
