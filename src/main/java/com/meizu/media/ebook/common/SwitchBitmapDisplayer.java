/*
 * Shows bitmaps from Universal Image Loader, either directly or by cross-fading from what the view
 * shows now. display chooses the fade only when the flag for the bitmap's source is set.
 * getSwitchDrawable builds the fading drawable and, when the old drawable is itself a
 * SwitchDrawable mid-fade, continues from whichever of its layers is more visible. SwitchDrawable
 * draws both layers with complementary alphas, starts its clock on first draw, and reschedules
 * itself about every 16 ms through its callback until both durations pass. After that it draws
 * only the second layer.
 */
package com.meizu.media.ebook.common;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SwitchBitmapDisplayer implements BitmapDisplayer {
    /**
     * A default length in milliseconds for callers; the displayer itself fades for the duration
     * given to its constructor.
     */
    public static final long IMAGE_SWITCH_DURATION = 280;
    /**
     * Opaque grey fallback shared by every instance, used as the first layer when the target is
     * not an ImageView and no default was set.
     */
    private static final ColorDrawable placeholderDrawable = new ColorDrawable(0xffaaaaaa);
    private final long duration;
    private final long discFadeDuration;
    private final long memoryFadeDuration;
    private final boolean fadeFromNetwork;
    private final boolean fadeFromDisc;
    private final boolean fadeFromMemory;
    /**
     * Used as the layer faded from for targets that are not ImageViews.
     */
    private Drawable defaultDrawable;

    public SwitchBitmapDisplayer(long durationMillis, boolean fadeFromNetwork, boolean fadeFromDisc,
                                 boolean fadeFromMemory) {
        this.duration = durationMillis;
        discFadeDuration = durationMillis;
        memoryFadeDuration = durationMillis;
        this.fadeFromNetwork = fadeFromNetwork;
        this.fadeFromDisc = fadeFromDisc;
        this.fadeFromMemory = fadeFromMemory;
        defaultDrawable = placeholderDrawable;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        // Null restores the grey placeholder, so defaultDrawable is never null.
        if (defaultDrawable == null) {
            this.defaultDrawable = placeholderDrawable;
        } else {
            this.defaultDrawable = defaultDrawable;
        }
    }

    /**
     * Sets bitmap to the wrapped view, cross-fading from the current drawable
     * when fading is enabled for the source it was loaded from
     *
     * @param imageAware target whose wrapped view receives the bitmap
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        View view = imageAware.getWrappedView();
        if (view != null) {
            // Each source has its own flag; for example, fadeFromMemory false with MEMORY_CACHE
            // goes straight to setImageBitmap with no animation.
            if ((fadeFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                    || (fadeFromDisc && loadedFrom == LoadedFrom.DISC_CACHE)
                    || (fadeFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
                Resources resources = view.getResources();
                Drawable drawable = new BitmapDrawable(resources, bitmap);
                Drawable first = defaultDrawable;
                if (view instanceof ImageView) {
                    // An ImageView fades from its current drawable, which may be null;
                    // getSwitchDrawable replaces null with grey.
                    first = ((ImageView) view).getDrawable();
                }

                imageAware.setImageDrawable(getSwitchDrawable(first, drawable, duration));
            } else {
                imageAware.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * An AnimationDrawable is reduced to its current frame. For a SwitchDrawable mid-fade, the
     * more visible layer is kept and the new fade starts at its visibility. Example: old fraction
     * 0.3 keeps its first layer and starts at 0.3; old fraction 0.8 keeps its second layer and
     * starts at 0.2.
     */
    @NonNull
    public static SwitchDrawable getSwitchDrawable(Drawable first, Drawable second, long duration) {

        float fraction = 0;
        if (first instanceof AnimationDrawable) {
            first = first.getCurrent();
        } else if (first instanceof SwitchDrawable) {
            SwitchDrawable preDrawable = (SwitchDrawable) first;
            fraction = preDrawable.getFraction();
            if (fraction < 0.5) {
                first = preDrawable.getFirst();
            } else {
                first = preDrawable.getSecond();
                fraction = 1 - fraction;
            }
        }
        if (first == null) {
            first = new ColorDrawable(0xffaaaaaa);
        }
        // Both layers get the same duration, so their alphas rise and fall over the same span.
        SwitchDrawable switchDrawable = new SwitchDrawable(
                first,
                second, duration, duration);
        switchDrawable.setFraction(fraction);

        return switchDrawable;
    }

    @NonNull
    public static SwitchDrawable getSwitchDrawable(Drawable first, Bitmap bitmap, long duration) {
        // Built without Resources, unlike display, so no density is taken from a view.
        Drawable drawable = new BitmapDrawable(bitmap);
        return getSwitchDrawable(first, drawable, duration);
    }

    /**
     * A two-layer drawable that fades first out and second in, acting as callback for both layers
     * so their redraw and schedule requests reach its own host.
     */
    public static class SwitchDrawable extends Drawable implements Drawable.Callback {
        private Drawable first;
        private Drawable second;
        /**
         * Overall alpha; each layer's alpha per frame is computed as a share of it.
         */
        private int alpha = 0xFF;

        /**
         * Milliseconds into the fade; setFraction can preset it so the fade resumes partway.
         */
        private long elapsed;
        private long start;
        private boolean started;
        private int firstAlpha;
        private int secondAlpha;
        private boolean finished;
        private Runnable frameRunnable;
        private ColorStateList tintList;
        private PorterDuff.Mode tintMode;
        private int intrinsicWidth;
        private int intrinsicHeight;
        private long duration;
        private long secondDuration;

        public SwitchDrawable(Drawable first, Drawable second, long duration, long secondDuration) {
            // mutate keeps per-frame setAlpha from altering other drawables that share the same
            // constant state.
            this.first = Preconditions.checkNotNull(first).mutate();
            this.second = Preconditions.checkNotNull(second).mutate();
            // Intrinsic size comes from the incoming image, so layout matches the final picture.
            intrinsicWidth = this.second.getIntrinsicWidth();
            intrinsicHeight = this.second.getIntrinsicHeight();
            this.duration = duration;
            this.secondDuration = secondDuration;
        }

        /**
         * <p>设置动画进度,范围（0~1）</p>
         */
        public void setFraction(float fraction) {
            // Example: duration 280 and fraction 0.3 give elapsed 84; this counts only before the
            // animation starts, since startAnimation back-dates start by it.
            elapsed = (long) (duration * fraction);
        }

        public float getFraction() {
            float f = elapsed / (float) duration;
            return f > 1 ? 1 : f;
        }

        /**
         * Example with both durations 280 and alpha 255 at elapsed 70: secondAlpha = 70*255/280 =
         * 63 and firstAlpha = 210*255/280 = 191.
         */
        private void updateAlphas(long now) {
            if (!finished) {
                this.elapsed = now - start;
                long firstElapsed = this.elapsed > duration ? duration : this.elapsed;
                long secondElapsed = this.elapsed > secondDuration ? secondDuration : this.elapsed;
                // Once both elapsed values are clamped, finished is set and later calls leave the
                // alphas unchanged.
                if (firstElapsed == duration && secondElapsed == secondDuration) {
                    finished = true;
                }
                secondAlpha = (int) (firstElapsed * alpha / duration);
                firstAlpha = (int) ((secondDuration - secondElapsed) * alpha / secondDuration);
            }
        }

        @Override
        public Drawable getCurrent() {
            // The second layer counts as current once its alpha passes 0x80 (128), roughly past
            // the halfway point.
            return secondAlpha > 0x80 ? second : first;
        }

        public Drawable getFirst() {
            return first;
        }

        public Drawable getSecond() {
            return second;
        }

        private void startAnimation() {
            if (!started) {
                started = true;
                // Back-dating by elapsed lets a preset fraction continue instead of restarting
                // from zero.
                start = SystemClock.uptimeMillis() - elapsed;
                // Routes the layers' invalidate and schedule calls through this drawable to its
                // own callback.
                first.setCallback(this);
                second.setCallback(this);
                if (frameRunnable == null) {
                    frameRunnable = new Runnable() {
                        public void run() {
                            tick();
                            invalidateSelf();
                        }
                    };
                }
                // The first tick runs at once, so the first frame already has the right alphas.
                tick();
                invalidateSelf();
            }
        }

        private void tick() {
            long now = SystemClock.uptimeMillis();
            updateAlphas(now);

            first.setAlpha(firstAlpha);
            second.setAlpha(secondAlpha);
            if (!finished) {
                // Removing the pending frame first keeps at most one queued; 16 ms gives about 60
                // frames per second.
                unscheduleSelf(frameRunnable);
                scheduleSelf(frameRunnable, now + 16);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (!started) {
                // The clock starts at the first draw, so the fade is timed from when the drawable
                // is actually shown.
                startAnimation();
            }
            if (finished) {
                // only draw top level
                second.draw(canvas);
            } else {
                // draw both level
                first.draw(canvas);
                second.draw(canvas);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Both layers fill the same bounds, so they overlap exactly.
            first.setBounds(bounds);
            second.setBounds(bounds);
        }

        @Override
        public int getIntrinsicWidth() {
            return intrinsicWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return intrinsicHeight;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            // After the fade, tick no longer runs, so the new alpha is applied to the second layer
            // directly.
            if (finished) {
                second.setAlpha(this.alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            first.setColorFilter(cf);
            second.setColorFilter(cf);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void setTintList(ColorStateList tint) {
            tintList = tint;
            first.setTintList(tint);
            second.setTintList(tint);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void setTintMode(PorterDuff.Mode tintMode) {
            this.tintMode = tintMode;
            first.setTintMode(tintMode);
            second.setTintMode(tintMode);
        }

        @Override
        protected boolean onStateChange(int[] state) {
            return first.setState(state) || second.setState(state);
        }

        @Override
        public boolean isStateful() {
            // Reports stateful only while a tint list is set.
            return tintList != null;
        }

        @Override
        public int getOpacity() {
            // UNKNOWN because the result blends two layers whose opacity changes during the fade.
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            if (getCallback() != null) {
                // Forwards with this drawable as the source, so the host redraws the
                // SwitchDrawable rather than looking for the inner layer.
                getCallback().invalidateDrawable(this);
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            if (getCallback() != null) {
                getCallback().scheduleDrawable(this, what, when);
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            if (getCallback() != null) {
                getCallback().unscheduleDrawable(this, what);
            }
        }
    }

}
