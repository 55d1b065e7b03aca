/*
 * Wraps a GL texture on the external OES target whose name is generated lazily the first time it
 * is bound to a canvas. onBind triggers generation, and freeGLResource resets the state and
 * unbinds the canvas.
 */
package com.meizu.media.renderer.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.texture.BasicTexture;

public class ExternalOESTexture extends BasicTexture {
    private int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    /**
     * Runs only while isLoaded() is false. The new name is read back from sTextureId[0] and stored
     * in mId before mState is set to 1, so repeated binds reuse the same name.
     */
    private void generateTexture(GLCanvas canvas) {
        if (!isLoaded()) {
            GLES20.glGenTextures(1, sTextureId, 0);
            initTexParameter(getTarget(), sTextureId[0]);
            mId = sTextureId[0];
            bindCanvas(canvas);
            mState = 1;
        }
    }

    @Override
    public boolean onBind(GLCanvas canvas) {
        if (!isLoaded()) {
            generateTexture(canvas);
        }
        return true;
    }

    @Override
    public void freeGLResource() {
        mState = 0;
        bindCanvas(null);
    }

    @Override
    public int getTarget() {
        return target;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
