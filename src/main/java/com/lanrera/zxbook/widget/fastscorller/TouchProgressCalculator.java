/*
 * Contract for turning a touch event into a scroll progress value.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

public interface TouchProgressCalculator extends ScrollCalculatorBase {
    float getProgress(MotionEvent motionEvent);
}
