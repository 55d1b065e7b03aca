/*
 * Runs the EGL side of the camera preview on its own looper thread. It keeps the target window
 * SurfaceTexture and builds an EGL context shared with the renderer's context. On each refresh it
 * latches the newest camera frame, draws it through the selected render into the window, and can
 * copy a reduced frame into a three-texture ring for the effect preview. Messages are expected in
 * the order init-surface, init-EGL, refreshes, release, and the initialized flag drops refreshes
 * before init and repeats of init or release.
 */
package com.meizu.media.effect.views;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meizu.media.effect.gles.GLFramebuffer;
import com.meizu.media.effect.gles.GLTexture;
import com.meizu.media.effect.render.RenderFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler
    extends Handler
{
    /**
     * Message codes; synchronous senders set arg1 to 1 so handleMessage opens the condition when
     * done.
     */
    static final int MSG_INIT_SURFACE_EGL = 1;
    static final int MSG_INIT_EGL = 2;
    static final int MSG_REFRESH = 3;
    static final int MSG_RELEASE_EGL = 4;
    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;
    private SurfaceTexture texture;
    /**
     * Set only after doInitEGL returns normally, so a failed init leaves it false and a later
     * MSG_INIT_EGL retries.
     */
    private boolean initialized;
    /**
     * Every handled sync message opens this, including ones that threw, so a blocked sender wakes
     * after its own message finishes.
     */
    private final ConditionVariable condition = new ConditionVariable();
    // ES2 renderable, 8 bits each for red, green and blue
    private final int configSpec[] = {
        12352, 4, 12324, 8, 12323, 8, 12322, 8, 
        12344
    };
    final CameraPreviewTextureView view;

    public CameraPreviewTextureView$CameraPreviewTextureViewEGLHandler(CameraPreviewTextureView cameraPreviewTextureView, Looper looper)
    {
        super(looper);
        display = EGL10.EGL_NO_DISPLAY;
        context = EGL10.EGL_NO_CONTEXT;
        surface = EGL10.EGL_NO_SURFACE;
        initialized = false;
        view = cameraPreviewTextureView;
    }

    @Override
    public void handleMessage(Message message)
    {
        try {
            switch(message.what)
            {
            case MSG_INIT_SURFACE_EGL:
                texture = (SurfaceTexture)message.obj;
                return;

            case MSG_INIT_EGL:
                if (!initialized) {
                    // obj is the renderer's context captured by the draw functor; doInitEGL shares
                    // with it, or creates an unshared context when it is null.
                    EGLContext except = (EGLContext)message.obj;
                    doInitEGL(texture, except);
                    initialized = true;
                }
                return;

            case MSG_REFRESH:
                if (initialized) {
                    renderFrame();
                    view.handler.sendEmptyMessage(CameraPreviewTextureView$CameraPreviewTextureViewHandler.MSG_FRAME_AVAILABLE);
                }
                return;

            case MSG_RELEASE_EGL:
                if(initialized)
                {
                    releaseEgl();
                    initialized = false;
                }
                return;

            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        finally {
            // arg1 is 1 only for messages from sendMessageSync; sendEmptyMessage leaves it 0, so
            // refreshes never open the condition.
            if (message.arg1 == 1) {
                condition.open();
            }
        }
    }

    /**
     * Draws one frame; it relies on doInitEGL having made the shared context current on this
     * thread, since the camera texture belongs to the context shared with the renderer.
     */
    private synchronized void renderFrame() {
        // Latches the newest camera frame into the external texture; the matrix read right after
        // belongs to that frame and is also published for the effect preview.
        view.surfaceTexture.updateTexImage();
        view.surfaceTexture.getTransformMatrix(view.texMatrix);
        EffectRenderContext.getInstance().setTexMatrix(view.texMatrix);
        // A render chosen with setRender is swapped in here, so the swap and the old render's
        // release happen on this GL thread rather than the caller's.
        if (view.activeRender != view.selectedRender) {
            if (view.activeRender != null) {
                view.activeRender.release();
            }
            view.activeRender = view.selectedRender;
        }

        if(view.activeRender != null) {
            view.activeRender.reset();
            view.activeRender.setPosVertices(CameraPreviewTextureView.POS_VERTICES);
            view.activeRender.setTexVertices(CameraPreviewTextureView.TEX_VERTICES);
            view.activeRender.setTexMatrix(view.texMatrix);
            // Full-screen draw of the preview into the window surface at the portrait-ordered size
            // from onSurfaceTextureAvailable.
            view.activeRender.render(view.previewTexture, 0, 0, view.surfaceWidth, view.surfaceHeight);
            if (view.needSubEffect) {
                // Copies the plain preview into the current ring slot at quarter preview size,
                // e.g. 1920x1080 gives 480x270, then unbinds and publishes that slot.
                if (view.framebuffer != null && view.subEffectTextures[view.textureIndex] != null) {
                    GLFramebuffer.setFramebuffer(view.framebuffer, view.subEffectTextures[view.textureIndex]);
                    view.defaultRender.reset();
                    view.defaultRender.setPosVertices(CameraPreviewTextureView.POS_VERTICES);
                    view.defaultRender.setTexVertices(CameraPreviewTextureView.TEX_VERTICES);
                    view.defaultRender.setTexMatrix(view.texMatrix);
                    view.defaultRender.render(view.previewTexture, 0, 0, view.subEffectTextures[view.textureIndex].getTextureWidth(),
                            view.subEffectTextures[view.textureIndex].getTextureHeight());
                    GLFramebuffer.setFramebuffer(null, null);
                    EffectRenderContext.getInstance().setBitmapTexture(view.subEffectTextures[view.textureIndex]);
                    // Advances the ring 0, 1, 2, back to 0, so the next frame writes a slot other
                    // than the one just published.
                    view.textureIndex = (view.textureIndex + 1) % 3;
                }
                // If the slot about to be written is empty, the copy above was skipped; allocating
                // it here lets the next frame's copy go ahead.
                if (view.subEffectTextures[view.textureIndex] == null) {
                    EffectRenderContext context = EffectRenderContext.getInstance();
                    view.subEffectTextures[view.textureIndex] = GLTexture.createTexture(
                            context.getPreviewSizeWidth() / 4, context.getPreviewSizeHeight() / 4);
                }
            }
        }
        egl.eglSwapBuffers(display, surface);
    }
    
    protected void doInitEGL(SurfaceTexture surface, EGLContext context) {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        Log.v("libegl", "EGL version: " + version[0] + "." + version[1]);

        int[] contextAttrs = new int[]{
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        };
        EGLConfig config = chooseConfig(egl, display);
        // Sharing the renderer's context lets this thread sample the external texture the draw
        // functor created in that context.
        this.context = egl.eglCreateContext(
                display, config, context == null ? EGL10.EGL_NO_CONTEXT : context, contextAttrs);
        if (this.context == null || this.context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("failed to createContext");
        }
        this.surface = egl.eglCreateWindowSurface(display, config, surface, null);
        if (this.surface == null || this.surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("failed to createWindowSurface");
        }
        if (!egl.eglMakeCurrent(display, this.surface, this.surface, this.context)) {
            throw new RuntimeException("failed to eglMakeCurrent");
        }
        
        // Posted once the context is current; the main handler then reports the camera
        // SurfaceTexture to the listener as available.
        view.handler.sendEmptyMessage(CameraPreviewTextureView$CameraPreviewTextureViewHandler.MSG_SURFACE_CREATED);

        EffectRenderContext effectRenderContext = EffectRenderContext.getInstance();
        // Ring textures and the framebuffer need a current context, so they are allocated only
        // after eglMakeCurrent; existing ones are kept.
        if(view.subEffectTextures[0] == null)
            view.subEffectTextures[0] = GLTexture.createTexture(
                    effectRenderContext.getPreviewSizeWidth() / 4, effectRenderContext.getPreviewSizeHeight() / 4);
        if(view.subEffectTextures[1] == null)
            view.subEffectTextures[1] = GLTexture.createTexture(
                    effectRenderContext.getPreviewSizeWidth() / 4, effectRenderContext.getPreviewSizeHeight() / 4);
        if(view.subEffectTextures[2] == null)
            view.subEffectTextures[2] = GLTexture.createTexture(
                    effectRenderContext.getPreviewSizeWidth() / 4, effectRenderContext.getPreviewSizeHeight() / 4);
        if(view.framebuffer == null)
            view.framebuffer = new GLFramebuffer();
    }

    private void releaseEgl() {
        // Unpublishing the ring texture first stops the effect view from being handed a texture
        // that is recycled below.
        EffectRenderContext.getInstance().setBitmapTexture(null);
        RenderFactory.release();
        if (view.activeRender != null)
            view.activeRender.release();
        if (view.defaultRender != null) {
            view.defaultRender.release();
        }
        if (view.surfaceTexture != null) {
            view.surfaceTexture.release();
            view.surfaceTexture = null;
        }
        if (view.previewTexture != null) {
            view.previewTexture.recycle();
            view.previewTexture = null;
        }
        if (view.framebuffer != null) {
            view.framebuffer.recycle();
            view.framebuffer = null;
        }
        if (view.subEffectTextures[0] != null) {
            view.subEffectTextures[0].recycle();
            view.subEffectTextures[0] = null;
        }
        if (view.subEffectTextures[1] != null) {
            view.subEffectTextures[1].recycle();
            view.subEffectTextures[1] = null;
        }
        if (view.subEffectTextures[2] != null) {
            view.subEffectTextures[2].recycle();
            view.subEffectTextures[2] = null;
        }

        // GL objects are freed above while the context is still current; only then is it unbound
        // and the surface, context and display destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        surface = null;
        context = null;
        display = null;

        // Drops frame events still queued for the main thread, then posts the destroyed event,
        // whose handler quits this thread.
        view.handler.removeMessages(CameraPreviewTextureView$CameraPreviewTextureViewHandler.MSG_FRAME_AVAILABLE);
        view.handler.sendEmptyMessage(CameraPreviewTextureView$CameraPreviewTextureViewHandler.MSG_SURFACE_DESTROYED);
    }

    /**
     * Two-call EGL pattern: the first call only counts matches, the second fills an array of that
     * size; the first match is returned.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        if (!egl.eglChooseConfig(display, configSpec, null, 0,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException(
                    "No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }

        return configs[0];
    }

    /**
     * Blocks the caller until this handler has processed the message, even if it threw; closing
     * before sending keeps an earlier open from letting it pass.
     */
    protected void sendMessageSync(int what) {
        condition.close();
        obtainMessage(what, 1, 0).sendToTarget();
        condition.block();
    }  

    protected void sendMessageSync(int what, Object obj) {
        condition.close();
        obtainMessage(what, 1, 0, obj).sendToTarget();
        condition.block();
    }
}
