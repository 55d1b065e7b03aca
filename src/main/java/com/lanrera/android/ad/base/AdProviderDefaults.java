/*
 * Static fallbacks for AdProvider hooks: init and release do nothing, slot ids come back as an
 * empty immutable list, and no float loader is given.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.floating.FloatAdLoader;

import java.util.Collections;
import java.util.List;

public abstract class AdProviderDefaults {

    public static void init(AdProvider provider) {
    }

    @NonNull
    public static List getSlotIds(AdProvider provider) {
        return Collections.emptyList();
    }

    public static FloatAdLoader getFloatAdLoader(AdProvider provider) {
        return null;
    }

    public static void release(AdProvider provider) {
    }
}
