package com.bumptech.glide.integration.webp.decoder;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/* Stand-in for the animated-WebP drawable of Glide's WebP integration (not served). No WebP decoder
   is registered here, so Glide never hands out one of these; it only lets the callers' checks
   compile. */
public abstract class WebpDrawable extends Drawable implements Animatable {
    public abstract void setLoopCount(int loopCount);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
