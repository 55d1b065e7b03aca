/*
 * Draws a solid color over its bounds and reports a width and height that can be set, rather than
 * the -1 a plain color drawable gives. Color, base color, size and configuration flags live in a
 * SizedColorState. getConstantState hands that state out, so it can be shared, and mutate gives
 * this drawable its own copy before it changes it. Alpha changes scale the base color's own alpha,
 * so the base color is never lost.
 */
package com.meizu.media.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class SizedColorDrawable extends Drawable {
    private boolean mutated;
    private final Paint paint = new Paint();
    private SizedColorState state;

    private SizedColorDrawable(SizedColorState state) {
        // Each constructor chains here, so every instance starts from a new state object built
        // from the argument.
        this.state = new SizedColorState(state);
    }

    public SizedColorDrawable() {
        this(null);
    }

    public SizedColorDrawable(int baseColor) {
        this(null);
        setColor(baseColor);
    }

    public SizedColorDrawable(int width, int height) {
        this(null);
        setSize(width, height);
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public Drawable mutate() {
        // This runs once only; it takes a private copy only if the superclass mutate returned this
        // same drawable.
        if (!mutated && super.mutate() == this) {
            state = new SizedColorState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A fully transparent color skips the drawRect call altogether.
        if ((state.color >>> 24) != 0) {
            paint.setColor(state.color);
            canvas.drawRect(getBounds(), paint);
        }
    }

    public int getColor() {
        return state.color;
    }

    public void setColor(int baseColor) {
        // If nothing changes, this returns early and does not redraw. Otherwise it resets both the
        // base color and the current color, which drops any earlier setAlpha scaling.
        if (state.baseColor == baseColor && state.color == baseColor) return;
        invalidateSelf();
        state.color = state.baseColor = baseColor;
    }

    @Override
    public int getAlpha() {
        return state.color >>> 24;
    }

    @Override
    public void setAlpha(int alpha) {
        // This maps 0..255 onto 0..256 so that a shift by 8 can stand for division by 256. For
        // example, 255 becomes 256 and 100 stays 100.
        alpha += alpha >> 7; // make it 0..256
        int baseAlpha = state.baseColor >>> 24;
        // The alpha is the base alpha times alpha/256. For example, base 255 with alpha 128 (which
        // becomes 129) gives 255*129>>8 = 128.
        int useAlpha = baseAlpha * alpha >> 8;
        int oldColor = state.color;
        // The shift pair clears the top byte and keeps the base RGB. The alpha is taken from
        // baseColor, not color, so calling setAlpha again does not compound.
        state.color = (state.baseColor << 8 >>> 8) | (useAlpha << 24);
        if (oldColor != state.color) invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // ignore
    }

    @Override
    public int getOpacity() {
        switch (state.color >>> 24) {
            case 255:
                return android.graphics.PixelFormat.OPAQUE;
            case 0:
                return android.graphics.PixelFormat.TRANSPARENT;
        }
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        // The configuration flags are stored in the state before it is returned, so drawables made
        // from it report the same flags.
        state.changingConfigurations = getChangingConfigurations();
        return state;
    }

    /**
     * This only changes the intrinsic size. Drawing fills getBounds(), which is set separately.
     */
    public void setSize(int width, int height) {
        state.width = width;
        state.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return state.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.height;
    }
}
