/*
 * A LinearLayout that hands its glow effect to a GlowDelegate created for it at construction. The
 * delegate draws after the children, is told of press changes, and holds the drawing alpha, glow
 * alpha and glow scale that the public accessors simply forward.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GlowLinearLayout extends LinearLayout {

    private GlowDelegate glowDelegate;

    public GlowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGlow(context);
    }

    public GlowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGlow(context);
    }

    public GlowLinearLayout(Context context) {
        super(context);
        initGlow(context);
    }

    private void initGlow(Context context) {
        // The theme's default background is removed, so only the children and the delegate's
        // drawing appear.
        setBackground(null);
        glowDelegate = new GlowDelegate(context,this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Calling the delegate after super places its drawing above every child.
        glowDelegate.onDraw(canvas);
    }

    public float getDrawingAlpha() {
        return glowDelegate.getDrawingAlpha();
    }

    public void setDrawingAlpha(float drawingAlpha) {
        glowDelegate.setDrawingAlpha(drawingAlpha);
    }

    public float getGlowAlpha() {
        return glowDelegate.getGlowAlpha();
    }

    public void setGlowAlpha(float glowAlpha) {
        glowDelegate.setGlowAlpha(glowAlpha);
    }

    public float getGlowScale() {
        return glowDelegate.getGlowScale();
    }

    public void setGlowScale(float glowScale) {
        glowDelegate.setGlowScale(glowScale);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The delegate receives the state before the base class updates and refreshes drawable
        // state.
        glowDelegate.setPressed(pressed);
        super.setPressed(pressed);
    }
}
