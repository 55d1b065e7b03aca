/*
 * Connects BaseRender's callbacks to one Filter chosen by an effect code. setEffectType stores the
 * code and onCreated turns it into a filter. setPreviewTexture keeps the current external texture
 * and its matrix, onRender passes both to the filter over the full output size, and onDestroyed
 * releases the filter.
 */
package com.meizu.media.effects.render.tests;

import android.opengl.GLES11Ext;

import com.meizu.media.effects.renderer.render.BaseRender;

public class EffectRender extends BaseRender {
    public static final int EFFECT_TYPE_NONE = 0;
    public static final int EFFECT_TYPE_RED = 1;
    public static final int EFFECT_TYPE_GREEN = 2;
    public static final int EFFECT_TYPE_BLUE = 3;

    private GLTexture previewTexture;
    private int previewTexId;
    private float[] previewMatrix;

    private Filter filter;
    private int effectType = EFFECT_TYPE_NONE;

    public EffectRender() {

    }


    /**
     * Takes effect only the next time onCreated runs; until then the current filter stays in use.
     */
    public void setEffectType(int type) {
        effectType = type;
    }

    @Override
    protected void onCreated(int width, int height, int orientation, int displayOrientation) {
        // A code outside 0..3 leaves filter as it was, which is null on first creation, and
        // onRender then draws nothing. Code 3 builds BlurFilter, which tints blue.
        switch(effectType) {
            case EFFECT_TYPE_NONE:
                filter = new NoneFilter();
                break;
            case EFFECT_TYPE_RED:
                filter = new RedFilter();
                break;
            case EFFECT_TYPE_GREEN:
                filter = new GreenFilter();
                break;
            case EFFECT_TYPE_BLUE:
                filter = new BlurFilter();
                break;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int orientation, int displayOrientation) {

    }

    @Override
    public void setPreviewTexture(int texId, float[] matrix) {
        // The wrapper is built from the first id and rebuilt whenever a different id arrives; the
        // matrix is always replaced.
        if(previewTexture == null || previewTexId != texId) {
            previewTexture = new GLTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
            previewTexId = texId;
        }
        previewMatrix = matrix;
    }

    @Override
    protected void onRender() {
        // previewTexture and previewMatrix stay null until setPreviewTexture runs, and every shown
        // filter returns early when either is null.
        if(filter != null) {
            filter.render(previewTexture, previewMatrix, 0, 0, mOutputWidth, mOutputHeight);
        }
    }

    @Override
    protected void onDestroyed() {
        if(filter != null) {
            filter.release();
            filter = null;
        }
    }
}
