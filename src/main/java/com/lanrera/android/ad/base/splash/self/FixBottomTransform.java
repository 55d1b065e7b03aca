/*
 * A Glide bitmap transformation that scales an image to fill the requested size and crops the
 * overflow. It centres the image horizontally, but when the image is too tall it keeps the bottom
 * edge. The result is drawn into a bitmap taken from Glide's pool, and every instance uses the
 * same constant cache key.
 */
package com.lanrera.android.ad.base.splash.self;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class FixBottomTransform extends BitmapTransformation {

    private Paint paint;

    public FixBottomTransform() {
        // Dithering and bitmap filtering smooth the scaled drawing.
        paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return fixBottomCrop(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap fixBottomCrop(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {

        int width = source.getWidth();
        int height = source.getHeight();

        if (width == outWidth && height == outHeight) {
            return source;
        }

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios without division. Source 2000x1000 into 500x800: scale 0.8 gives
        // width 1600, and dx -550 crops both sides equally. Source 1000x2000 into 500x800: scale
        // 0.5 gives height 1000, and dy -200 shifts it up so only the top is cut.
        if (width * outHeight > outWidth * height) {

            //高度对齐，宽度裁减
            scale = (float) outHeight / (float) height;
            dx = (outWidth - width * scale) * 0.5f;
        } else {

            //宽度对齐，高度裁减
            scale = (float) outWidth / (float) width;
            dy = outHeight - height * scale;
        }

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);

        // Falls back to ARGB_8888 when the source reports no config; setAlpha copies the source's
        // alpha flag to the pooled bitmap.
        Bitmap result = pool.get(outWidth, outHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        TransformationUtils.setAlpha(source, result);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, m, paint);

        return result;
    }

    @Override
    public int hashCode() {

        return "GlideFixBottomTransform".hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to the same instance, although hashCode and the disk cache key are the same
        // for every instance.
        return o instanceof FixBottomTransform && o == this;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        messageDigest.update("GlideFixBottomTransform".getBytes());
    }
}
