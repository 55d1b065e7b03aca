/*
 * Shows a favourite-style icon that switches between a collected and an uncollected picture,
 * either at once or with an animation. Both pictures are stacked in one LayerDrawable, and the
 * current state is shown by setting each layer's alpha. The pictures come from two styleable
 * attributes. setCollected stores the new state first and then either swaps the layers directly or
 * runs an animation that reads that stored state to pick its direction. An optional
 * OnCollectCallBack is told when each animation starts and ends.
 */
package com.meizu.media.ebook.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.meizu.media.ebook.R;

public class EBListCollectingView extends ImageView {
    private int uncollectedResId;
    private int collectedResId;
    /**
     * Current state; false means uncollected, and the view starts that way.
     */
    private boolean collected = false;
    /**
     * Layer 0 holds the collected picture and layer 1 the uncollected one; the code hides one of
     * them by giving it alpha 0.
     */
    private LayerDrawable layerDrawable;
    private OnCollectCallBack callBack;
    public EBListCollectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context,attrs);
    }

    public EBListCollectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // layerDrawable is only built past this check, and the state methods dereference it, so
        // the view needs a non-null Context and AttributeSet.
        if (context == null || attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EBListCollectingView);
        // Indices 0 and 1 are positions in the EBListCollectingView styleable array; a missing
        // attribute falls back to the bundled drawables.
        uncollectedResId = typedArray.getResourceId(0, R.drawable.ebook_uncollect);
        collectedResId = typedArray.getResourceId(1, R.drawable.ebook_collected);
        typedArray.recycle();

        final Resources resources = getResources();
        // mutate() gives each layer its own state, so the alpha changes made here do not reach
        // other users of the same drawable resource.
        Drawable drawable_1 = resources.getDrawable(collectedResId).mutate();
        Drawable drawable_2 = resources.getDrawable(uncollectedResId).mutate();
        layerDrawable = new LayerDrawable(new Drawable[]{drawable_1, drawable_2});
        // Applies the initial uncollected state without animation, so the uncollected layer is the
        // one shown.
        this.setState(this.getState());
    }

    public void setState(boolean collected){
        setCollected(collected, false);
    }

    public boolean getState(){
        return collected;
    }

    /**
     * The field is written before the animation starts because startCollectAnimation reads
     * getState() to choose between the collect and uncollect branches.
     */
    public void setCollected(boolean collected, boolean anim){
        this.collected = collected;
        if(anim){
            startCollectAnimation();
        }else{
            setBgDrawable(this.collected);
        }
    }

    private void setBgDrawable(boolean bo) {
        // LayerDrawable.setAlpha passes the value to every layer, so both layers are first
        // restored to 255 and then exactly one is hidden; without this reset, both could stay
        // hidden after several toggles.
        layerDrawable.setAlpha(255);
        if (bo) {
            layerDrawable.getDrawable(1).setAlpha(0);
        } else {
            layerDrawable.getDrawable(0).setAlpha(0);
        }
        this.setImageDrawable(layerDrawable);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
        }
        return new AnimInterpolator();
    }

    /**
     * Collect plays a cross-fade plus a bounce of the view's scale; uncollect plays only a
     * cross-fade. Neither cancels an animation that is already running.
     */
    private void startCollectAnimation() {
        final Drawable drawable_1 = layerDrawable.getDrawable(0);
        final Drawable drawable_2 = layerDrawable.getDrawable(1);
        if (this.getState()) {
            // Timeline: the fades and scaleAnimatorIn run from 0 to 160 ms, scaleOut from 160 to
            // 320, slownOut from 320 to 560 and slownIn from 560 to 800 ms. The scale goes 1.0,
            // then 1.4, 0.9, 1.05 and back to 1.0.
            ObjectAnimator alphaAnimator_0 = ObjectAnimator.ofInt(drawable_1, "alpha", 0, 255).setDuration(160);
            ObjectAnimator alphaAnimator_1 = ObjectAnimator.ofInt(drawable_2, "alpha", 255, 0).setDuration(160);
            ObjectAnimator scaleAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.4f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.4f)).setDuration(160);
            ObjectAnimator scaleAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1.4f, 0.9f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.4f, 0.9f)).setDuration(160);
            ObjectAnimator slownAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.05f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.05f)).setDuration(240);
            ObjectAnimator slownAnimatorIn= ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1.0f)).setDuration(240);
            final AnimatorSet animatorSet = new AnimatorSet();
            // An interpolator set on an AnimatorSet is applied to each child animator; before
            // Lollipop the quadratic AnimInterpolator is used instead.
            animatorSet.setInterpolator(createInterpolator(0.16f, 0f, 0.2f, 1f));
            animatorSet.play(alphaAnimator_0).with(alphaAnimator_1);
            animatorSet.play(alphaAnimator_0).with(scaleAnimatorIn);
            animatorSet.play(scaleAnimatorOut).after(scaleAnimatorIn);
            animatorSet.play(slownAnimatorOut).after(scaleAnimatorOut);
            animatorSet.play(slownAnimatorIn).after(slownAnimatorOut);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(callBack != null) {
                        callBack.collectStartAnim();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callBack != null) {
                        callBack.collectEndAnim();
                    }
                }
            });
            animatorSet.start();
        } else {
            // Layer 0 (collected) fades from 255 to 0 while layer 1 (uncollected) fades in, both
            // over 480 ms because the set's duration overrides the children's.
            ObjectAnimator anim1 = ObjectAnimator.ofInt(drawable_1, "alpha", 255, 0);
            ObjectAnimator anim2 = ObjectAnimator.ofInt(drawable_2, "alpha", 0, 255);
            AnimatorSet set = new AnimatorSet().setDuration(480);
            set.setInterpolator(createInterpolator(0.24f,0f,0.2f,1f));
            set.playTogether(anim1, anim2);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(callBack != null){
                        callBack.unCollectStartAnim();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(callBack != null){
                        callBack.unCollectEndAnim();
                    }

                }
            });
            set.start();
        }
    }
    /**
     * Called on the UI thread from the animator listeners; each method is called only for animated
     * changes, never for setState.
     */
    public interface OnCollectCallBack{
        void collectStartAnim();
        void unCollectStartAnim();
        void collectEndAnim();
        void unCollectEndAnim();
    }
    public void setOnCollectCallBack(OnCollectCallBack callBack){
        this.callBack = callBack;
    }
    /**
     * 用来适配android 5.0以前
     */
    class AnimInterpolator implements Interpolator {

        private AnimInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // Ease-out curve 1 − (1 − t)²: at t = 0.5 it gives 1 − 0.25 = 0.75, so most of the
            // motion happens early.
            return (float) (1 - Math.pow(1 - input,2));
        }

    }
}
