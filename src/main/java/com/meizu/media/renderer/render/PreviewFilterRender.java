/*
 * Draws the filter context's last texture to the view through a selectable filter in a single
 * pass. setFilter stages a filter, and onRender swaps it in and releases the previous one before
 * drawing. Nothing is drawn, and false is returned, while no filter is set or no texture is
 * available. The view size comes from onCreated and onSizeChanged.
 */
package com.meizu.media.renderer.render;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterContext;
import com.meizu.media.renderer.gles.GLTexture;

/**
 *  Render for Filter effect
 */
public class PreviewFilterRender extends BaseRender {

    public static final float[] TEX_VERTICES_F = {
            0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 0.0f
    };

    /**
     * B keeps F's y values but mirrors the x coordinates from 0, 0, 1, 1 to 1, 1, 0, 0. It is the
     * default set of vertices.
     */
    public static final float[] TEX_VERTICES_B = {
            1.0f, 1.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f
    };

    private Filter currentFilter;
    private Filter pendingFilter;
    private int viewWidth;
    private int viewHeight;
    private float[] texVertices = null;

    public PreviewFilterRender() {
        texVertices = TEX_VERTICES_B;
    }

    /**
     * Set new filter to render.
     * @param filter The filter to render.
     */
    public void setFilter(Filter filter) {
        pendingFilter = filter;
    }

    public void setTexVertices(float[] vertices) {
        texVertices = vertices;
    }

    @Override
    public boolean onCreated(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        return false;
    }

    @Override
    public boolean onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        return false;
    }

    @Override
    public boolean onRender() {
        boolean rendered = false;
        // Compares by reference, so setting the same object again keeps it without a release.
        if (currentFilter != pendingFilter){
            if (currentFilter != null) {
                currentFilter.release();
            }
            currentFilter = pendingFilter;
        }

        GLTexture fxTexture = FilterContext.getInstance().getLastTexture();
        if (currentFilter != null && fxTexture != null) {
            currentFilter.init();
            currentFilter.setParameters("tex_vertices", texVertices);
            // Samples the filter context's texture rather than the camera texture, and fills the
            // whole view.
            currentFilter.render(fxTexture, 0, 0, viewWidth, viewHeight);
            rendered = true;
        }

        return rendered;
    }

    @Override
    public boolean onDestroyed() {
        if (currentFilter != null) {
            currentFilter.release();
        }

        currentFilter = null;
        pendingFilter = null;

        return false;
    }
}
