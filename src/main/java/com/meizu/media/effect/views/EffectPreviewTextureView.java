/*
 * A plain view that shows the camera view's published sub-effect texture through a chosen render.
 * All drawing is handed to its GL draw functor, and nothing is drawn until setRender has been
 * called and a frame has been published.
 */
package com.meizu.media.effect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.media.effect.render.BaseRender;
import com.meizu.media.effect.render.RenderFactory;
import com.meizu.media.effect.render.RenderFactory$RenderType;

public class EffectPreviewTextureView extends View {

    static final float[] POS_VERTICES = {
            -1.0F, -1.0F, 1.0F, -1.0F,
            -1.0F, 1.0F, 1.0F, 1.0F};

    static final float[] TEX_VERTICES = {
            0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 1.0F, 1.0F, 1.0F};

    private EffectPreviewTextureView$EffectPreviewTextureViewDrawFunctor drawFunctor;
    BaseRender selectedRender;
    BaseRender activeRender;

    public EffectPreviewTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEffectPreviewTextureView();
    }

    public EffectPreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffectPreviewTextureView();
    }

    public EffectPreviewTextureView(Context context) {
        super(context);
        initEffectPreviewTextureView();
    }

    protected void initEffectPreviewTextureView() {
        drawFunctor = new EffectPreviewTextureView$EffectPreviewTextureViewDrawFunctor(this);
    }

    public void setRender(RenderFactory$RenderType type) {
        // Uses an empty device type, unlike the camera view; the functor adopts the new render on
        // its next draw.
        selectedRender = RenderFactory.getInstance().getRender(getContext(), type, "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Delegates to the functor; the view draws nothing with the canvas itself.
        drawFunctor.draw(canvas);
    }
}
