package com.meizu.media.common.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Fragment helpers of the first-level screens.
 */
public class FragmentUtils {
    private FragmentUtils() {
    }

    /** The first-level fragment starts the activity itself, so the result comes back to it. */
    public static void startActivityForResultInFirstLevel(Fragment firstLevel, Intent intent, int requestCode) {
        firstLevel.startActivityForResult(intent, requestCode);
    }

    /** Asks the first-level fragment that holds this one (or is it) to close its sliding menu; true when it did. */
    public static boolean tryCloseSlidingMenu(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f instanceof FirstLevelFragment) {
                return ((FirstLevelFragment) f).tryCloseSlidingMenu();
            }
        }
        return false;
    }
}
