/*
 * A countdown label for a splash ad that doubles as the skip button. Callers set listeners and
 * optionally a duration, then call countDown, which re-posts itself every second and decrements
 * mCountDownTime until it reaches zero and fires OnTimeOverListener. A click or stopCountDown sets
 * mSkip, and leaving the window sets mIsDetached. Either flag makes the pending tick return after
 * its decrement, which ends the countdown without a time-over callback.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.R;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;


import java.util.Locale;

/**
 * 倒计时跳过View
 */
@Keep
public class SkipView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Duration used when none is set; countDown also compares the remaining count against it to
     * decide whether the label is shown.
     */
    public static final int DEFAULT_COUNT_DOWN_TIME = 5;

    //倒计时时间
    private int mCountDownTime = DEFAULT_COUNT_DOWN_TIME;
    //是否跳过广告的显示
    private boolean mSkip;
    //是否点击广告
    private boolean mClickAd;
    /**
     * While true, a tick posted earlier stops counting and calls no listener.
     */
    private boolean mIsDetached;
    private OnSkipListener mOnSkipListener;
    private OnTimeOverListener mOnTimeOverListener;

    public SkipView(Context context) {
        this(context, null);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.mOnSkipListener = onSkipListener;
    }

    public void setOnTimeOverListener(OnTimeOverListener onTimeOverListener) {
        this.mOnTimeOverListener = onTimeOverListener;
    }

    public void setClickAd(boolean mClickAd) {
        this.mClickAd = mClickAd;
    }

    public void setCountDownTime(int countDownTime) {
        this.mCountDownTime = countDownTime;
    }

    /**
     * 开始倒计时
     */
    public void countDown() {

        // When the remaining count equals the default, the view is hidden for this tick; otherwise
        // it shows the formatted seconds. With setCountDownTime(3) the ticks display 3, 2 and 1,
        // and onTimeOver fires one second after 1 is shown.
        if (mCountDownTime == DEFAULT_COUNT_DOWN_TIME) {

            setVisibility(GONE);
        } else {

            setVisibility(VISIBLE);
            setText(String.format(Locale.CHINA, getContext().getString(R.string.zx_skip_count_down), mCountDownTime));
            setBackground(getResources().getDrawable(R.drawable.zx_ad_splash_skip_bg));
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {

                --mCountDownTime;

                if (mSkip || mIsDetached) {
                    return;
                }

                if (mCountDownTime > 0) {

                    countDown();
                } else {

                    if (mOnTimeOverListener != null) {
                        mOnTimeOverListener.onTimeOver();
                    }
                }
            }
        }, 1000);
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown() {
        // Only raises the flag that the pending tick checks; neither listener is called.
        mSkip = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        mIsDetached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {

        // The countdown is marked stopped before the listener is notified, so the pending tick
        // cannot also fire onTimeOver.
        mSkip = true;

        if (mOnSkipListener != null) {
            mOnSkipListener.onSkip();
        }
    }

    @Keep
    public interface OnSkipListener {

        void onSkip();
    }

    @Keep
    public interface OnTimeOverListener {

        void onTimeOver();
    }
}
