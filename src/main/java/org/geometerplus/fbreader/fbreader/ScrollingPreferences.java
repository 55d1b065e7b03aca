/*
 * Holds the page-turning options in one lazily created instance: whether any tap turns the page,
 * whether the volume keys do, and which animation is used. Each option is kept under the group
 * "Scrolling" with the default given here.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLView;

/**
 * Text-engine core: how the reader turns pages (tap anywhere, volume keys, animation).
 */
public class ScrollingPreferences {
    private static ScrollingPreferences ourInstance;

    /**
     * Synchronized so that two threads asking at the same moment still get and share one instance.
     */
    public static synchronized ScrollingPreferences Instance() {
        if (ourInstance == null) {
            ourInstance = new ScrollingPreferences();
        }
        return ourInstance;
    }

    public final ZLBooleanOption TurnPageByAnyClick = new ZLBooleanOption("Scrolling", "TurnPageByAnyClick", false);
    public final ZLBooleanOption TurnPageByVolumeOption = new ZLBooleanOption("Scrolling", "TurnPageByVolume", true);
    public final ZLEnumOption<ZLView.Animation> AnimationOption =
            new ZLEnumOption<ZLView.Animation>("Scrolling", "Animation", ZLView.Animation.slide);
}
