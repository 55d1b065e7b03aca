/*
 * Wraps a native render object made from a size, an existing texture or a bitmap, and reads its
 * size and texture data back through the handle held by the base class. getBitmap() passes a Java
 * bitmap to the native side and returns it, and release() frees the native object plus any bitmap
 * this object allocated itself.
 */
package com.meizu.media.effects.filters;

import android.graphics.Bitmap;

public class RenderObject extends NativeObjectHandle {
    public static final int RENDER_OBJECT_TARGET_TEXTURE_2D = 0x0DE1;
    public static final int RENDER_OBJECT_TARGET_TEXTURE_2D_OES = 0x8D65;
    private Bitmap bitmap;
    /**
     * Stays true for the size and texture constructors; only then does release() recycle the
     * bitmap getBitmap() allocated.
     */
    private boolean ownsBitmap = true;

    private static native long nativeCreateRenderObject(RenderEngine render,
            int width, int height);

    private static native long nativeCreateRenderObject(RenderEngine render,
            int textureID, int textureTarget, int width, int height);

    private static native long nativeCreateRenderObject(RenderEngine render,
            Bitmap bitmap, int width, int height);

    private native void nativeRelease(long handle);

    private native void nativeUpdateBitmap(long handle, Bitmap bitmap);

    private native void nativeSetSize(long handle, int width, int height);

    private native int nativeGetWidth(long handle);

    private native int nativeGetHeight(long handle);

    private native int nativeGetTextureID(long handle);

    private native int nativeGetTextureTarget(long handle);

    public RenderObject(RenderEngine render, int width, int height) {
        super(nativeCreateRenderObject(render, width, height));
    }

    public RenderObject(RenderEngine render, int textureID, int textureTarget,
            int width, int height) {
        super(nativeCreateRenderObject(render, textureID, textureTarget, width,
                height));
    }

    public RenderObject(RenderEngine render, Bitmap bitmap) {
        // A null bitmap is passed through with width and height 0 rather than failing on
        // getWidth().
        super(nativeCreateRenderObject(render, bitmap,
                bitmap != null ? bitmap.getWidth() : 0,
                bitmap != null ? bitmap.getHeight() : 0));

        this.bitmap = bitmap;
        // The caller's bitmap is never recycled by release(); the caller stays responsible for it.
        this.ownsBitmap = false;
    }

    public void setSize(int width, int height) {
        nativeSetSize(mHandle, width, height);
    }

    public int getWidth() {
        return nativeGetWidth(mHandle);
    }

    public int getHeight() {
        return nativeGetHeight(mHandle);
    }

    public int getTextureID() {
        return nativeGetTextureID(mHandle);
    }

    public int getTextureTarget() {
        return nativeGetTextureTarget(mHandle);
    }

    /**
     * Allocates an ARGB_8888 bitmap at the native size only when none exists, then hands it to
     * nativeUpdateBitmap on every call, so each call returns the same instance.
     */
    public Bitmap getBitmap() {

        int width = nativeGetWidth(mHandle);
        int height = nativeGetHeight(mHandle);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        nativeUpdateBitmap(mHandle, bitmap);

        return bitmap;
    }

    public void release() {

        if (mHandle != 0) {
            nativeRelease(mHandle);
            mHandle = 0;
        }

        if (ownsBitmap && bitmap != null) {
            bitmap.recycle();
        }

        // Dropping the reference means a repeated release() cannot recycle the bitmap twice.
        bitmap = null;
    }
}
