package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The countdown of a timer banner: the time left to the end time (ms) it is given, counted down
 * once a second in its colour while started, also after it was detached and attached again (a
 * pager's page moved, a list's cached row back on screen).
 */
public class BannerTimerView extends AppCompatTextView {
    private long time;
    private boolean started;
    private final Runnable tick = this::tick;

    public BannerTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    public void setTime(long time) {
        this.time = time;
        show();
    }

    public void start() {
        started = true;
        removeCallbacks(tick);
        tick();
    }

    public void stop() {
        started = false;
        removeCallbacks(tick);
    }

    private void tick() {
        if (show() > 0) {
            postDelayed(tick, 1000);
        }
    }

    private long show() {
        long left = Math.max(0, (time - System.currentTimeMillis()) / 1000);
        setText(String.format(Locale.CHINA, "剩余%d天%02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
        return left;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
