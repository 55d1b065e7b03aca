/*
 * Process-wide holder, locked on itself. The camera EGL thread publishes its preview texture,
 * frame matrix and ring texture here, and the effect view's functor reads them, along with preview
 * and view sizes.
 */
package com.meizu.media.effect.views;

import com.meizu.media.effect.gles.GLTexture;

public class EffectRenderContext {

    public static EffectRenderContext sInstance = null;
    private GLTexture previewTexture;
    private GLTexture bitmapTexture;
    private float[] texMatrix = new float[16];
    private int previewWidth, previewHeight;
    private int viewWidth, viewHeight;

    private final Object releaseFence = new Object();

    private EffectRenderContext() {}

    /**
     * Created lazily on first use; after release() the next call makes a fresh instance with zero
     * sizes and null textures.
     */
    public static synchronized EffectRenderContext getInstance() {
        if(sInstance == null) {
            sInstance = new EffectRenderContext();
        }
        return sInstance;
    }

    public synchronized void setPreviewTexture(GLTexture texture) {
        previewTexture = texture;
    }

    public synchronized void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public synchronized void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public synchronized void setBitmapTexture(GLTexture texture) {
        bitmapTexture = texture;
    }

    public synchronized GLTexture getBitmapTexture() {
        return bitmapTexture;
    }

    /**
     * Copies all 16 values into the held array; a null matrix leaves the last one in place.
     */
    public synchronized void setTexMatrix(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, texMatrix, 0, texMatrix.length);
        }
    }

    public synchronized int getPreviewSizeWidth() {
        return previewWidth;
    }

    public synchronized int getPreviewSizeHeight() {
        return previewHeight;
    }

    public synchronized int getViewWidth() {
        return viewWidth;
    }

    public synchronized int getViewHeight() {
        return viewHeight;
    }

    public synchronized GLTexture getPreviewTexture() {
        return previewTexture;
    }

    /**
     * Returns the held array itself, so a caller sees later setTexMatrix copies.
     */
    public synchronized float[] getTexMatrix() {
        return texMatrix;
    }

    /**
     * Returned without locking; this class never synchronizes on it.
     */
    public Object getReleaseFence() {
        return releaseFence;
    }

    protected synchronized void freeAllResources() {
        previewTexture = null;
        bitmapTexture = null;
    }

    /**
     * Only references are dropped; the textures are recycled by the camera EGL thread's release,
     * not here.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.freeAllResources();
            sInstance = null;
        }
    }
}
