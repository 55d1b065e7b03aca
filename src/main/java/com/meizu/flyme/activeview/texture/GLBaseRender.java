/*
 * Draws one GLRenderDefault scene built from the given shader sources and image, and sets up
 * clearing, depth testing, viewport and camera around it. renderInit must run first on the GL
 * thread, because it creates the renderer that renderChanged and drawFrame use. renderChanged
 * recomputes the projection from the surface size each time the size changes.
 */
package com.meizu.flyme.activeview.texture;

import android.content.Context;
import android.opengl.GLES20;

public class GLBaseRender implements GLRendererInterface {
    protected int mWidth, mHeight;
    protected Context mContext;
    protected String mVertexGlsl;
    protected String mFragGlsl;
    protected String mImageFile;
    private GLRenderDefault renderer;

    public GLBaseRender(Context context, String vertexGlsl, String fragGlsl, String imageFile) {
        this.mContext = context;
        this.mVertexGlsl = vertexGlsl;
        this.mFragGlsl = fragGlsl;
        this.mImageFile = imageFile;
    }

    /**
     * Only stores the size; the GL viewport is set by renderChanged.
     */
    public void setViewport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void renderInit(int glWidth, int glHeight) {
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        renderer = new GLRenderDefault(mContext, mVertexGlsl, mFragGlsl, mImageFile);
        // Depth testing is enabled once here, which is why drawFun also clears the depth buffer on
        // every frame.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        renderChanged(glWidth, glHeight);
    }

    @Override
    public void renderChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, mWidth, mHeight);
        // Width-to-height ratio: 1080x1920 gives 0.5625, so the frustum spans -0.5625..0.5625
        // horizontally and -1..1 vertically, with near plane 1 and far plane 10.
        float radio = (float) mWidth / mHeight;
        renderer.setFrustumM(-radio, radio, -1, 1, 1, 10);
        // Camera at z=3 looking at the origin with +y up, which places the origin between the near
        // and far planes.
        renderer.setViewMat(0, 0, 3, 0, 0, 0, 0, 1, 0);
        renderer.setResolution(mWidth, mHeight);
    }

    @Override
    public void drawFrame(float ts) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFun(ts);
    }

    private void drawFun(float ts) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |
                GLES20.GL_DEPTH_BUFFER_BIT);
        renderer.drawSelf(ts);
    }

    @Override
    public void setWidthAndHeight(int width, int height){
        mWidth = width;
        mHeight = height;
    }
}
