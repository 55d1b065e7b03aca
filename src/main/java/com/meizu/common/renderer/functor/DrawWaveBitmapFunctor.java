/*
 * Draws a bitmap through the shared wave effect render, passing this functor's progress, grid size
 * and effect name into that render just before each draw.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Bitmap;

import com.meizu.common.renderer.effect.EGLBitmap;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.render.WaveEffectRender;

public class DrawWaveBitmapFunctor extends DrawBitmapFunctor {

    private String waveEffect = "__none";
    private int progress;
    /**
     * The grid is 12 by 12 until setGrid is called.
     */
    private int gridX = 12;
    private int gridY = 12;

    public DrawWaveBitmapFunctor(int resId) {
        super(resId);
        // Each constructor sets the wave effect key.
        mEffectKey = "__wave";
    }

    public DrawWaveBitmapFunctor(Bitmap waveBitmap) {
        super(waveBitmap);
        mEffectKey = "__wave";
    }

    public DrawWaveBitmapFunctor(EGLBitmap bitmap) {
        super(bitmap);
        mEffectKey = "__wave";
    }

    @Override
    public void setStaticBitmap(boolean isStatic) {
        // no-op
    }

    /**
     * Ignored, as is setStaticBitmap, so the effect key set in the constructors stays "__wave".
     */
    @Override
    public void setEffect(String name) {
        //no-op
    }

    /**
     * Set the effect name passed to the shared wave render.
     * @param name effect name
     */
    public void setWaveEffect(String name) {
        this.waveEffect = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setGrid(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
    }

    @Override
    protected void onPreDraw(GLCanvasImpl canvas) {
        super.onPreDraw(canvas);
        // One render per canvas is looked up by key and created on first use; since it is shared,
        // each functor's onPreDraw overwrites the settings left by the previous one.
        WaveEffectRender render = (WaveEffectRender) canvas.getRender("__wave");
        if(render == null) {
            render = new WaveEffectRender(canvas);
            canvas.addRender(render);
        }
        render.setProgress(progress);
        render.setGrid(gridX, gridY);
        render.setWaveEffect(waveEffect);
    }

}
