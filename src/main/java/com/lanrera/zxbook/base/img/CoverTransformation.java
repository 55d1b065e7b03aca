/*
 * Glide transformation that rounds a bitmap's corners by a radius converted once from dp to pixels
 * in the constructor. The pixel radius also goes into the disk cache key, so covers with different
 * radii are cached apart.
 */
package com.lanrera.zxbook.base.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A book cover with rounded corners of radiusDp.
 */
public class CoverTransformation extends BitmapTransformation {
    private final int radiusPx;

    public CoverTransformation(Context context, int radiusDp) {
        // For example, 3 dp at density 2.75 is 8.25, which rounds to 8 pixels.
        radiusPx = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Corners are rounded on the bitmap as Glide hands it in.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two instances with the same pixel radius write the same bytes, so they share disk cache
        // entries.
        messageDigest.update(("CoverTransformation" + radiusPx).getBytes(StandardCharsets.UTF_8));
    }
}
