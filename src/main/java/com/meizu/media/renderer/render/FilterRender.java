/*
 * Draws each camera preview frame through a selectable filter in two passes. First, a passthrough
 * filter renders the external camera texture into the filter context's current texture through an
 * offscreen framebuffer. Then the default framebuffer is restored and the active filter draws the
 * camera texture into the view. setFilter only stages a filter, and the swap and release of the
 * old one happen at the start of the next onRender. onCreated allocates the framebuffer and
 * filter-context textures that onRender uses, and onDestroyed releases them.
 */
package com.meizu.media.renderer.render;

import android.opengl.GLES11Ext;

import com.meizu.media.renderer.core.RenderManager;
import com.meizu.media.renderer.core.RendererContext;
import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.filter.FilterContext;
import com.meizu.media.renderer.filter.FilterFactory;
import com.meizu.media.renderer.gles.GLES20Utils;
import com.meizu.media.renderer.gles.GLTexture;

/**
 *  Render for Filter effect
 */
public class FilterRender extends BaseRender{

    /**
     * F lists the x coordinates 0, 0, 1, 1 in vertex order, while B mirrors them to 1, 1, 0, 0
     * with the same y values, giving a horizontal flip of F.
     */
    public static final float[] TEX_VERTICES_F = {
            0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 0.0f
    };
    public static final float[] TEX_VERTICES_B = {
            1.0f, 1.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f
    };
    /**
     * Lists texture corners in the same order as GLShaderProgram.POS_VERTICES lists screen
     * corners: (0,0), (1,0), (0,1), (1,1). This order is used for the unflipped offscreen pass.
     */
    public static final float[] TEX_VERTICES_O = {
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 1.0f, 1.0f
    };
    private Filter currentFilter;
    private Filter pendingFilter;
    /**
     * Created once at construction and reused by every frame for the first pass into the offscreen
     * texture.
     */
    private Filter passthroughFilter =
            FilterFactory.getInstance().getFilter(null, FilterFactory.FilterType.FILTER_NONE, null);
    private int viewWidth;
    private int viewHeight;
    private GLTexture cameraTexture;
    /**
     * Holds 0 when no framebuffer exists. onDestroyed releases it only when it is nonzero.
     */
    private int framebuffer;
    private final float[] transformMatrix = new float[16];
    private float[] texVertices = null;

    public FilterRender() {
        // B is the default until setTexVertices replaces it.
        texVertices = TEX_VERTICES_B;
    }

    public void setTexVertices(float[] vertices) {
        texVertices = vertices;
    }
    /**
     * Set new filter to render.
     * @param filter The filter to render.
     */
    public void setFilter(Filter filter) {
        pendingFilter = filter;
    }

    @Override
    public boolean onCreated(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        RendererContext rendererContext = RenderManager.getInstance().getRendererContext();

        FilterContext.getInstance().initTextures(rendererContext.getCameraPreviewWidth(),
                rendererContext.getCameraPreviewHeight());
        framebuffer = GLES20Utils.createFramebuffer();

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
        // Compares by reference. Setting the same filter object again does not trigger a release,
        // and setting null releases the current filter and stops drawing.
        if (currentFilter != pendingFilter){
            if (currentFilter != null) {
                currentFilter.release();
            }
            currentFilter = pendingFilter;
        }

        RendererContext rendererContext = RenderManager.getInstance().getRendererContext();

        // The camera texture is wrapped once until onDestroyed; later changes to the preview texture
        // id or size are not picked up before then.
        if (cameraTexture == null && rendererContext != null) {
            cameraTexture = new GLTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    rendererContext.getCameraPreviewTextureID(),
                    rendererContext.getCameraPreviewWidth(),
                    rendererContext.getCameraPreviewHeight());
        }

        GLTexture fxTexture = FilterContext.getInstance().getCurrentTexture();
         if (currentFilter != null && fxTexture != null) {
            // Latches the newest camera frame into the external texture before either pass samples
            // it.
            rendererContext.getCameraPreviewTexture().updateTexImage();
            rendererContext.getCameraPreviewTexture().getTransformMatrix(transformMatrix);

            // Directs the first pass into fxTexture, sized by that texture rather than by the
            // view.
            GLES20Utils.setFramebuffer(framebuffer, fxTexture.getTextureID());

            passthroughFilter.init();
            passthroughFilter.setParameters("tex_vertices", TEX_VERTICES_O);
            passthroughFilter.render(cameraTexture, 0, 0, fxTexture.getWidth(), fxTexture.getHeight());

            currentFilter.init();
            // Returns to the default framebuffer so the second pass reaches the view at viewWidth
            // by viewHeight.
            GLES20Utils.setFramebuffer(0, 0);

            currentFilter.setParameters("tex_vertices", texVertices);
            currentFilter.render(cameraTexture, 0, 0, viewWidth, viewHeight);
            rendered = true;
        }
        return rendered;
    }

    @Override
    public boolean onDestroyed() {
        if (currentFilter != null) {
            currentFilter.release();
        }

        passthroughFilter.release();

        currentFilter = null;
        pendingFilter = null;
        // Cleared so that the next onRender wraps the current preview texture id and size again.
        cameraTexture = null;

        if (framebuffer != 0) {
            GLES20Utils.releaseFramebuffer(framebuffer);
            framebuffer = 0;
        }

        FilterContext.getInstance().releaseTextures();

        return false;
    }
}
