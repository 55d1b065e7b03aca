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
}
