/*
 * Draws a bitmap through the shared cube effect render, pushing this functor's rotation angles and
 * effect name into that render just before each draw.
 */
package com.meizu.common.renderer.functor;

import android.graphics.Bitmap;

import com.meizu.common.renderer.effect.EGLBitmap;
import com.meizu.common.renderer.effect.GLCanvasImpl;
import com.meizu.common.renderer.effect.render.CubeEffectRender;

public class DrawCubeBitmapFunctor extends DrawBitmapFunctor {

    private String cubeEffect = "__none";
    private int angleX;
    private int angleY;
    private int angleZ;

    public DrawCubeBitmapFunctor(int resId) {
        super(resId);
        // Every constructor sets the cube effect key.
        mEffectKey = "__cube";
    }

    public DrawCubeBitmapFunctor(Bitmap cubeBitmap) {
        super(cubeBitmap);
        mEffectKey = "__cube";
    }

    public DrawCubeBitmapFunctor(EGLBitmap bitmap) {
        super(bitmap);
        mEffectKey = "__cube";
    }

    public void setAngleX(int angleX) {
        this.angleX = angleX;
    }

    public void setAngleY(int angleY) {
        this.angleY = angleY;
    }

    public void setAngleZ(int angleZ) {
        this.angleZ = angleZ;
    }

    /**
     * Set the effect name passed to the shared cube render.
     * @param name effect name
     */
    public void setCubeEffect(String name) {
        this.cubeEffect = name;
    }

    @Override
    public void setStaticBitmap(boolean isStatic) {
        // no-op
    }

    /**
     * Ignored, like setStaticBitmap, so the effect key set in the constructors is not replaced.
     */
    @Override
    public void setEffect(String name) {
        //no-op
    }

    @Override
    protected void onPreDraw(GLCanvasImpl canvas) {
        super.onPreDraw(canvas);
        // The render is looked up by key and registered on first use, so cube functors on one
        // canvas share it and each draw overwrites the previous functor's angles and effect.
        CubeEffectRender render = (CubeEffectRender) canvas.getRender("__cube");
        if(render == null) {
            render = new CubeEffectRender(canvas);
            canvas.addRender(render);
        }
        render.setAngleX(angleX);
        render.setAngleY(angleY);
        render.setAngleZ(angleZ);
        // The cube effect name goes through the render's setWaveEffect; until setCubeEffect is
        // called it is "__none".
        render.setWaveEffect(cubeEffect);
    }

}
