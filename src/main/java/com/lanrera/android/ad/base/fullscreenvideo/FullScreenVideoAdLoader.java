/*
 * Ties the generic ad loader to full-screen video configs and adds no methods.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import com.lanrera.android.ad.base.IAdLoader;

public interface FullScreenVideoAdLoader extends IAdLoader<FullScreenVideoAdConfig> {
}
