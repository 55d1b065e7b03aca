/*
 * Sign-in entry on the bookshelf: it inflates a coin icon, tracks one exposure when it is built,
 * and switches MainActivity to the welfare tab when clicked. A coin flip animation starts on
 * attach and again on resumeAnimation, and pauseAnimation cancels it; RecommendLayout makes these
 * calls from its own pause and resume.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import com.lanrera.zxbook.R;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.utils.ActivityStack;

import java.util.HashMap;

public class SignLayout extends LinearLayout {

    ImageView coinsIcon;
    private ValueAnimator rotateAnimator;

    public SignLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        Logger.d("SignLayout", "signLayout init()");
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_bookshelf_sign_layout, this);
        coinsIcon = findViewById(R.id.iv_coins);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Exposure is tracked once per construction, not on each attach or resume.
        trackExposure();
        setOnClickListener(view -> onSignClicked());
    }

    private void trackExposure() {
        StatTracker2.track("sign_view_exposed", "book_shelf", new HashMap<>());
    }

    /**
     * Runs only while attached and while the icon exists and is enabled; a running animator is
     * cancelled before a new one is made, so restarts never overlap.
     */
    private void startRotateAnimation() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (coinsIcon == null || !coinsIcon.isEnabled()) {
            return;
        }
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(0, 1600);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        // The animator runs linearly, and the ease is applied by hand below to the first 600 units
        // of each 1600 ms cycle.
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value < 600) {
                // The value rises 0 to 1 over 0–300 and falls back to 0 over 300–600. At value
                // 450: (300 - 150) / 300 = 0.5, and the interpolator gives 0.5, so the icon turns
                // 45 degrees about Y. From 600 to 1600 it rests at 0.
                float v1 = interpolator.getInterpolation((300 - Math.abs(300 - value)) / 300);
                coinsIcon.setRotationY(90 * v1);
            } else {
                coinsIcon.setRotationY(0);
            }
        });
        rotateAnimator.setDuration(1600);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Two repeats give three flips in total, about 4.8 s, and then the animation stops.
        rotateAnimator.setRepeatCount(2);
        rotateAnimator.start();
    }

    private void stopRotateAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
    }

    private void onSignClicked() {
        openLogin();
        StatTracker2.track("sign_view_click", "book_shelf", new HashMap<>());
    }

    /**
     * Switches tabs only when the top activity is MainActivity; in any other case nothing happens.
     */
    private void openLogin() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) topActivity;
            mainActivity.selectTab(WelfareFragment.class.getName(), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotateAnimation();
    }

    public void resumeAnimation() {
        startRotateAnimation();
    }

    public void pauseAnimation() {
        stopRotateAnimation();
    }
}
