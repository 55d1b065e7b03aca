/*
 * Ties the generic ad loader to splash configs and adds no methods.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.IAdLoader;

public interface SplashAdLoader extends IAdLoader<SplashAdConfig> {
}
