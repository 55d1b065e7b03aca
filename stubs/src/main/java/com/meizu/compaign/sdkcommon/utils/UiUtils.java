// Stand-in for the Meizu campaign SDK's UiUtils: window set-up of the web page screen.
package com.meizu.compaign.sdkcommon.utils;

import android.app.Activity;
import android.view.WindowManager;

public class UiUtils {
    private UiUtils() {
    }

    /** Lets the page's inputs resize the window. */
    public static void initWindowAttribute(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
