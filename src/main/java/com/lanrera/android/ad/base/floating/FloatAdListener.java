/*
 * Adds no methods to AdListener; gives floating ads their own listener type.
 */
package com.lanrera.android.ad.base.floating;

import com.lanrera.android.ad.base.AdListener;

public interface FloatAdListener extends AdListener {
}
