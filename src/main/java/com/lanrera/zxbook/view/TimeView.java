/*
 * Counts down by posting tick to itself: each tick works out the seconds left to targetTime,
 * corrected by the offset from setCurrentTime, writes the text and schedules the next tick.
 * Nothing runs until setDontNeedCountDown(false); setTargetTime then starts the count, and
 * attaching to a window restarts it once a target is set. Detaching, a new target or turning the
 * countdown off removes the pending tick.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A button text that counts down to a target time (prefix + hh:mm:ss + suffix) once a second and
 * tells its listener when the time is up; with no countdown it shows its text as set.
 */
public class TimeView extends AppCompatTextView {
    private String prefix = "";
    private String suffix = "";
    private long targetTime;
    private long offset;
    private boolean dontNeedCountDown = true;
    private OnCountDownOverListener listener;
    private final Runnable tick = this::tick;

    public interface OnCountDownOverListener {
        void resetRewardButton();
    }

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefixText(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffixText(String suffix) {
        this.suffix = suffix;
    }

    /** The current time (ms) on the clock the target time is given in. */
    public void setCurrentTime(long now) {
        // The offset is the given clock minus the device clock: 10 000 given while the device
        // reads 9 000 makes it 1 000, which tick subtracts.
        offset = now - System.currentTimeMillis();
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
        removeCallbacks(tick);
        if (!dontNeedCountDown) {
            tick();
        }
    }

    public void setDontNeedCountDown(boolean dontNeedCountDown) {
        this.dontNeedCountDown = dontNeedCountDown;
        if (dontNeedCountDown) {
            removeCallbacks(tick);
        }
    }

    public void setOnCountDownOverListener(OnCountDownOverListener listener) {
        this.listener = listener;
    }

    private void tick() {
        // Integer division drops partial seconds; at zero or below the listener is told and no
        // further tick is posted.
        long left = (targetTime - System.currentTimeMillis() - offset) / 1000;
        if (left <= 0) {
            if (listener != null) {
                listener.resetRewardButton();
            }
            return;
        }
        setText(String.format(Locale.CHINA, "%s%02d:%02d:%02d%s", prefix, left / 3600, left / 60 % 60, left % 60, suffix));
        // Waits until the next whole second of uptime so ticks stay aligned: at uptime 12 300 the
        // next tick runs 700 ms later.
        postDelayed(tick, 1000 - SystemClock.uptimeMillis() % 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        if (!dontNeedCountDown && targetTime != 0) {
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
