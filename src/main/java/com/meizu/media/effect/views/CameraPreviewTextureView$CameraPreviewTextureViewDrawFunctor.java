/*
 * On the first GL draw, before a camera SurfaceTexture exists, it creates an external texture and
 * a SurfaceTexture on it, then hands the renderer's current EGL context to the EGL thread so that
 * thread's context can share the texture.
 */
package com.meizu.media.effect.views;

import android.graphics.SurfaceTexture;

import com.meizu.common.renderer.functor.DrawGLFunctor;
import com.meizu.common.renderer.functor.DrawGLFunctor$GLInfo;
import com.meizu.media.effect.gles.GLTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class CameraPreviewTextureView$CameraPreviewTextureViewDrawFunctor
    extends DrawGLFunctor
{
    final CameraPreviewTextureView view;

    public CameraPreviewTextureView$CameraPreviewTextureViewDrawFunctor(CameraPreviewTextureView cameraPreviewTextureView)
    {
        super();
        view = cameraPreviewTextureView;
    }

    @Override
    protected void onDraw(DrawGLFunctor$GLInfo glinfo)
    {
        // Runs once: later draws find surfaceTexture set and do nothing, until the EGL release
        // clears it.
        if(view.surfaceTexture == null)
        {
            // 36197 = GL_TEXTURE_EXTERNAL_OES
            view.previewTexture = new GLTexture(GLTexture.createTextureID(), 36197);
            if(view.previewTexture != null)
            {
                view.surfaceTexture = new SurfaceTexture(view.previewTexture.getTextureID());
                if(view.eglHandler != null)
                {
                    view.eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
                    // Blocks this draw until the EGL thread has created its shared context; the
                    // initialized flag there ignores a second init from onSurfaceTextureAvailable.
                    view.eglHandler.sendMessageSync(2, view.eglContext);
                }
                EffectRenderContext.getInstance().setPreviewTexture(view.previewTexture);
            }
        }
    }
}
