// Stand-in for the Meizu common PathInterpolatorCompat: a cubic Bezier interpolator (Android's PathInterpolator).
package com.meizu.common.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class PathInterpolatorCompat implements Interpolator {
    private final Interpolator mInterpolator;

    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        mInterpolator = new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }

    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolatorCompat(controlX1, controlY1, controlX2, controlY2);
    }

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
