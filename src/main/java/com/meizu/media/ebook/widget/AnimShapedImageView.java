/*
 * Plays a three-stage vertical hop on a shaped image view: the view lifts, drops below its resting
 * place, then settles back. doAnimation builds three translationY animators. Each one's end
 * listener starts the next, and the animating flag stops a second call from restarting the
 * sequence while it runs. createInterpolator supplies the easing: cubic Bézier path interpolators
 * where the platform supports them, and a plain ease-out curve otherwise.
 */
package com.meizu.media.ebook.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class AnimShapedImageView extends ShapedImageView {
    private ObjectAnimator bounceAnimator;
    private ObjectAnimator riseAnimator;
    private ObjectAnimator settleAnimator;
    /**
     * Set when the rise stage starts and cleared when the settle stage ends; while it is true,
     * doAnimation returns early.
     */
    private boolean animating = false;

    public AnimShapedImageView(Context context) {
        super(context);
    }

    public AnimShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimShapedImageView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds all three animators on every call but starts only the first, since the other two
     * are started from listeners, so a full hop lasts 3 × 240 = 720 ms.
     */
    public void doAnimation() {
        if (animating) {
            return;
        }
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotationZ", 0, -23);
        // Translation is in pixels, so the view rises 23 px above its layout position.
        riseAnimator = ObjectAnimator.ofFloat(this, "translationY",
                0, -23);
        riseAnimator.setInterpolator(createInterpolator(0.3f, 0, 0.5f, 1));
        riseAnimator.setDuration(240);
        riseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // bounceAnimator is assigned later in this method, before riseAnimator.start()
                // runs, so it is already set when this listener fires.
                bounceAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Falls from -23 to 9, passing the rest position by 9 px so the motion reads as a bounce.
        bounceAnimator = ObjectAnimator.ofFloat(this, "translationY",
                -23, 9);
        bounceAnimator.setInterpolator(createInterpolator(0.5f, 0, 0.9f, 1));
        bounceAnimator.setDuration(240);
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        settleAnimator = ObjectAnimator.ofFloat(this, "translationY",
                9, 0);
        settleAnimator.setInterpolator(createInterpolator(0.24f, 0, 0.8f, 1));
        settleAnimator.setDuration(240);
        settleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag only here lets doAnimation start a new hop once the whole
                // chain has finished.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        riseAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createInterpolator(float x1, float y1, float x2, float y2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(x1, y1, x2, y2);
        }
        // This fallback ignores the control points, so all three stages share one curve.
        return new AnimInterpolator();
    }

    class AnimInterpolator implements Interpolator {
        private AnimInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // Quadratic ease-out, 1 - (1 - t)^2: for example t = 0.5 gives 0.75 and t = 1 gives 1.
            return (float) (1.0f - Math.pow(1.0f - input, 2));
        }
    }
}
