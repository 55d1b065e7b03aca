/*
 * A plain View that shows frames from a SurfaceTexture held by an EffectRenderViewDrawFunctor, and
 * relays TextureView.SurfaceTextureListener callbacks to an outside listener. The functor reports
 * texture creation and destruction through its Listener interface. The view stores the texture and
 * posts message 0 or 1 to its handler, which does the setup or release. Frame callbacks post
 * message 2, which invalidates the view so onDraw hands the canvas to the functor. Effect,
 * draw-type, camera-type and blur settings pass straight through to the functor.
 */
package com.meizu.media.renders.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.meizu.media.renders.filter.EffectRenderFactroy$EffectType;

public class EffectRenderView extends View implements EffectRenderViewDrawFunctor$Listener {
    /**
     * The functor starts with camera type and draw type both 0, which match CAMERA_TYPE_B and
     * DRAW_TYPE_PREVIEW.
     */
    public static final int CAMERA_TYPE_B = 0;
    public static final int CAMERA_TYPE_F = 1;
    public static final int DRAW_TYPE_NORMAL = 1;
    public static final int DRAW_TYPE_PREVIEW = 0;

    final SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    EffectRenderView$MyHandler handler;
    private EffectRenderView$EffectRenderViewListener effectViewListener;
    EffectRenderViewDrawFunctor drawFunctor;
    SurfaceTexture surfaceTexture;
    TextureView.SurfaceTextureListener surfaceTextureListener;


    public EffectRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both are built before the functor gets this view as its listener, because
        // onSurfaceTextureCreated posts through the handler.
        this.frameAvailableListener = new EffectRenderView$1(this);
        this.handler = new EffectRenderView$MyHandler(this);

        this.drawFunctor = new EffectRenderViewDrawFunctor(context);
        this.drawFunctor.setListener(this);

    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener) {
        this.surfaceTextureListener = surfaceTextureListener;
    }

    public void setEffectViewListener(EffectRenderView$EffectRenderViewListener listener) {
        this.effectViewListener = listener;
    }

    public void setEffectType(EffectRenderFactroy$EffectType type) {
        this.drawFunctor.setEffectType(type);
    }

    public void setDrawType(int type) {
        this.drawFunctor.setDrawType(type);
    }

    public void setCameraType(int type) {
        this.drawFunctor.setCameraType(type);
    }

    public void setBlurEnable(boolean enable) {
        this.drawFunctor.setBlurEnable(enable);
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }
    @Override
    public void onDraw(Canvas canvas) {
        this.drawFunctor.draw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before a texture exists this does nothing; message 0 later reads the
        // current size with getWidth/getHeight.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
            // Only this path keeps the functor's texture size in step with the view, and only once
            // a texture exists.
            this.drawFunctor.setSize(getWidth(), getHeight());
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, getWidth(), getHeight());
            }
            invalidate();

        }
    }
    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        // The field is set before message 0 is posted so the handler sizes and hooks up this
        // texture. Removing a pending 0 means two quick creations are set up only once, with the
        // latest texture.
        this.surfaceTexture = surfaceTexture;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        if (effectViewListener != null) {
            effectViewListener.onSurfaceTextureReady();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Teardown is posted rather than done inline, so it runs on the handler's thread after any
        // setup or frame messages already queued.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // This posts the same coalesced message 1 as detach does. If both fire, the second run
        // finds the texture already null and skips the release.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }
}
