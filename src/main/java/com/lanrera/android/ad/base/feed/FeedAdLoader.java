/*
 * Ties the generic ad loader to feed configs and adds no methods.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.IAdLoader;

public interface FeedAdLoader extends IAdLoader<FeedAdConfig> {
}
