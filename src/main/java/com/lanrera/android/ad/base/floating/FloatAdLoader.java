/*
 * Loader type for floating ads, bound to FloatAdConfig; declares no methods of its own.
 */
package com.lanrera.android.ad.base.floating;

import com.lanrera.android.ad.base.IAdLoader;

public interface FloatAdLoader extends IAdLoader<FloatAdConfig> {
}
