/*
 * A Lottie award icon for the reader entrance. setState maps the manager's state to visibility and
 * animation. State 2 plays frames 0–25 once, then loops frames 25–61 indefinitely. An exposure
 * event is logged once per view instance, on the first state that is not hidden.
 */
package com.lanrera.zxbook.reader.entrance;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.zxbook.base.stat.StatTracker2;

public class FreeReadAwardView extends LottieAnimationView {

    private boolean firstExposure = true;

    public FreeReadAwardView(@NonNull Context context) {
        super(context, null);
    }

    public FreeReadAwardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

    }

    public FreeReadAwardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        String asset = "lottie/zx_reader_free_read_award.json";
        // The asset is set again on every setState call, even when the state has not changed.
        setAnimation(asset);
        // 0：隐藏，1：计时中，2：可领取，3：今日已完成
        switch (state) {
            case 0:
                setVisibility(GONE);
                stopAnimation();
                break;
            case 1:
                setVisibility(VISIBLE);
                stopAnimation();
                break;
            case 2:
                setVisibility(VISIBLE);
                playEnterAnimation();
                break;
            case 3:
                setVisibility(VISIBLE);
                stopAnimation();
                break;
        }

        // firstExposure is never reset, so even after hiding and showing again the event fires
        // only once for this view.
        if (state != 0 && firstExposure) {
            firstExposure = false;
            StatTracker2.trackEvent("free_read_award_entrance_exposed", "reader");
        }
    }


    public void playEnterAnimation() {
        stopAnimation();
        setRepeatCount(0);
        setMinFrame(0);
        setMaxFrame(25);
        playAnimation();
        // The listener removes itself after its first end, so the intro's end starts the loop
        // once, without stacking listeners across calls.
        Animator.AnimatorListener loopListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loopAnimation();
                removeAnimatorListener(this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        addAnimatorListener(loopListener);
    }

    private void loopAnimation() {
        // A repeat count of -1 is ValueAnimator's infinite repeat, so the 25–61 segment loops
        // until stopAnimation.
        setRepeatCount(-1);
        setMinFrame(25);
        setMaxFrame(61);
        playAnimation();
    }

    public void stopAnimation() {
        cancelAnimation();
    }
}
