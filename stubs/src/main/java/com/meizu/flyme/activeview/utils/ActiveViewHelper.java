// Stand-in for the Flyme ActiveViewHelper: clips a view to rounded corners.
package com.meizu.flyme.activeview.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ActiveViewHelper {
    private ActiveViewHelper() {
    }

    /** radius in dp */
    public static void setBackgroundRoundCorner(View view, float radius) {
        final float px = radius * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), px);
            }
        });
        view.setClipToOutline(true);
    }
}
