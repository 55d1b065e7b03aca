/*
 * Ties the generic ad loader to interaction configs and adds no methods.
 */
package com.lanrera.android.ad.base.interaction;

import com.lanrera.android.ad.base.IAdLoader;

public interface InteractionAdLoader extends IAdLoader<InteractionAdConfig> {
}
