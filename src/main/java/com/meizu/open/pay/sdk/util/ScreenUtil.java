/*
 * Pins an activity's requested orientation to a fixed value chosen from a display rotation, either
 * the current one or one the caller passes.
 */
package com.meizu.open.pay.sdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

public class ScreenUtil {

    public static final String EXTRA_FORCE_ROTATION = "force_rotation";

    public static final void lockOrientation(Activity activity) {
        // Reading the current rotation and requesting the matching fixed orientation keeps the
        // screen where it is and stops further sensor rotation.
        activity.setRequestedOrientation(rotationToOrientation(getRotation(activity)));
    }

    public static final void lockOrientation(Activity activity,int rotation) {
        activity.setRequestedOrientation(rotationToOrientation(rotation));
    }

    /**
     * Maps ROTATION_0, 90, 180 and 270 to PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT and
     * REVERSE_LANDSCAPE. Any other value falls back to PORTRAIT; for example, 7 gives PORTRAIT.
     */
    private static final int rotationToOrientation(int rotation) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (rotation) {
		case Surface.ROTATION_0:
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_180:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_90:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_270:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		default:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		}
		return orientation;
	}

    public static final int getRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        return rotation;
    }
}
