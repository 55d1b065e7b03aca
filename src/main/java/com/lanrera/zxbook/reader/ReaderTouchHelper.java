/*
 * Turns a view's raw touch stream into ScrollGuard calls, keeping the gesture's first, previous
 * and latest points between events. onPress decides whether the gesture is tracked; while it is, a
 * long-press timer runs until movement passes the touch slop, moves are reported from then on, and
 * the release becomes onRelease with velocity after a move or long press, or onTap otherwise.
 * cancel resets all per-gesture state at the start and end of each gesture.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into the reader's gestures: press, long press, move, release with
 * velocity, and tap (a second tap soon after the first is a double tap).
 */
public class ReaderTouchHelper {

    public interface ScrollGuard {
        /** False leaves the gesture to others: nothing more of it is reported. */
        boolean onPress(PointF lastPoint);

        void onLongPress(PointF lastPoint);

        /** From the previous point to the current one; isMoving is false for the first move past the touch slop. */
        void onMove(PointF previousPoint, PointF currentPoint, boolean isMoving);

        void onRelease(PointF previousPoint, PointF currentPoint, float xVelocity, float yVelocity, boolean isMoving);

        void onTap(PointF lastPoint, boolean isDoubleTap);
    }

    private final ScrollGuard guard;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PointF firstPoint = new PointF();
    private final PointF previousPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private VelocityTracker velocityTracker;
    private boolean tracking;
    private boolean moving;
    private boolean longPressed;
    private long lastTapTime;
    /**
     * Fires on the main looper after the long-press timeout unless a move past the slop, a release
     * or cancel removes it first; longPressed then turns the release into onRelease instead of a
     * tap.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            guard.onLongPress(new PointF(lastPoint.x, lastPoint.y));
        }
    };

    public ReaderTouchHelper(Context context, ScrollGuard guard) {
        this.guard = guard;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouch(View view, MotionEvent event) {
        // previousPoint holds the prior event's point, so onMove and onRelease get the last
        // segment of the path.
        previousPoint.set(lastPoint);
        lastPoint.set(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops anything left from a gesture that never ended, including a pending long
                // press and an old VelocityTracker.
                cancel();
                firstPoint.set(lastPoint);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                tracking = guard.onPress(new PointF(lastPoint.x, lastPoint.y));
                if (tracking) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                velocityTracker.addMovement(event);
                // Moves within the slop of the first point are absorbed unreported; e.g. with a
                // slop of 16, a move 10 px right and 10 px down (about 14 px away) is absorbed.
                if (!moving && Math.hypot(lastPoint.x - firstPoint.x, lastPoint.y - firstPoint.y) < touchSlop) {
                    return true;
                }
                handler.removeCallbacks(longPress);
                // The first reported move starts at the down point, so the distance covered inside
                // the slop is not lost.
                guard.onMove(new PointF(moving ? previousPoint.x : firstPoint.x, moving ? previousPoint.y : firstPoint.y),
                        new PointF(lastPoint.x, lastPoint.y), moving);
                moving = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                boolean wasMoving = moving;
                boolean wasLongPressed = longPressed;
                // cancel recycles the tracker and clears the flags, so they are read first.
                cancel();
                if (wasMoving || wasLongPressed) {
                    guard.onRelease(new PointF(previousPoint.x, previousPoint.y), new PointF(lastPoint.x, lastPoint.y),
                            xVelocity, yVelocity, wasMoving);
                } else {
                    long now = event.getEventTime();
                    // E.g. with a 300 ms timeout, taps at 1000 and 1200 ms make the second a
                    // double tap; lastTapTime then goes to 0, so a third tap at 1350 counts as
                    // single.
                    boolean doubleTap = now - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
                    lastTapTime = doubleTap ? 0 : now;
                    guard.onTap(new PointF(lastPoint.x, lastPoint.y), doubleTap);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A drag under way settles; a press taken over by a parent (the pull for a
                // bookmark) turns nothing.
                if (tracking && moving) {
                    guard.onRelease(new PointF(previousPoint.x, previousPoint.y), new PointF(lastPoint.x, lastPoint.y), 0, 0, moving);
                }
                cancel();
                return false;
            default:
                return tracking;
        }
    }

    /** Drops the gesture in progress. */
    public void cancel() {
        handler.removeCallbacks(longPress);
        tracking = false;
        moving = false;
        longPressed = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
