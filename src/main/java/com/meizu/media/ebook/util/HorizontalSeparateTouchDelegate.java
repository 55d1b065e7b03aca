/*
 * Splits touches on one area between two views at the x coordinate splitX. The side of the down
 * event picks the target for the whole gesture. Each forwarded event is moved to the target's
 * centre. Once the finger crosses more than the touch slop onto the other side, it is moved to a
 * point outside the target instead. A cancel is always sent to the target and then clears the
 * chosen side.
 */
package com.meizu.media.ebook.util;

import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public class HorizontalSeparateTouchDelegate extends TouchDelegate {
    private float splitX;
    private View firstView;
    private View secondView;

    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private boolean touching;
    private int touchSide;
    private int touchSlop;

    public HorizontalSeparateTouchDelegate(float splitX, View firstView, View secondView) {
        // The bounds rectangle is null because onTouchEvent is overridden and never uses the
        // parent's bounds.
        super(null, firstView);
        this.splitX = splitX;
        this.firstView = firstView;
        this.secondView = secondView;
        touchSlop = ViewConfiguration.get(firstView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = false;
        View firstView = this.firstView;
        View secondView = this.secondView;
        // The cast truncates x to a whole pixel before it is compared with splitX.
        float x = (int)motionEvent.getX();

        boolean sendToTarget = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A down at exactly splitX counts as the right side.
                if (x < splitX) {
                    touchSide = LEFT;
                }
                else {
                    touchSide = RIGHT;
                }
                sendToTarget = true;
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (touching) {
                    // With touchSlop 8, a left gesture leaves its side at x >= splitX + 8, and a
                    // right gesture is off whenever x < splitX - 8.
                    if ((touchSide == LEFT && x >= (splitX + touchSlop)) ||
                            (touchSide == RIGHT && x < (splitX - touchSlop))) {
                        sendToTarget = false;
                    }
                }
                // Moves and ups are claimed only after a down has set touching.
                result = touching;
                break;
            case MotionEvent.ACTION_CANCEL:
                result = touching;
                touching = false;
                sendToTarget = true;
                break;
        }
        if (result) {
            View targetView;
            // A cancel goes to the view on the side where the gesture began.
            if (touchSide == LEFT) {
                targetView = firstView;
            } else {
                targetView = secondView;
            }
            if(sendToTarget){
            // Centring the event keeps it inside the target: a 200x100 view receives (100, 50).
            motionEvent.setLocation(targetView.getWidth() / 2, targetView.getHeight() / 2);
            }else{
                // With slop 8 this is (-16, -16), which lies outside the target's bounds, so the
                // target sees the finger as having left it.
                motionEvent.setLocation(-touchSlop * 2, -touchSlop * 2);
            }
            result = targetView.dispatchTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // After a cancel, touchSide is reset to 0, which matches neither LEFT nor RIGHT.
                touchSide = 0;
            }
        }
        return result;
    }
}
