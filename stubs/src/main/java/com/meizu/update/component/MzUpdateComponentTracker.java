// Stand-in for the Meizu update SDK's MzUpdateComponentTracker: it tracked the visible activity for the
// update dialogs; with no updates there is nothing to track.
package com.meizu.update.component;

import android.content.Context;

public class MzUpdateComponentTracker {
    private MzUpdateComponentTracker() {
    }

    public static void onStart(Context context) {
    }

    public static void onStop(Context context) {
    }
}
