/*
 * Runs EGL and GL work on the render thread's looper for RenderEngine, reading and writing its
 * package-private fields. Message 0 sets up EGL, creates the input SurfaceTexture and calls the
 * engine's create and change callbacks. Message 1 takes the newest input frame, has the engine
 * draw it, then swaps buffers. Message 2 tears everything down and quits the thread. sendAndWait
 * works through the engine's ConditionVariable. Messages 0 and 1 open that variable when they
 * finish, so a caller blocked there is released only after one of those has run.
 */
package com.meizu.media.common.filters;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

class EGLHandler extends Handler {

    final RenderEngine engine;

    public EGLHandler(RenderEngine engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                initEgl();
                engine.frameAvailable.open();
                break;
            case 1:
                drawFrame();
                engine.frameAvailable.open();
                break;
            case 2:
                destroyEgl();
                break;
            default:
                break;
        }
    }

    private void drawFrame() {
        // The latest frame is taken into the external texture on this thread, because the GL
        // context created in initEgl is current here.
        engine.mInputSurfaceTexture.updateTexImage();

        engine.onDrawFrame(engine.gl);
        engine.egl.eglSwapBuffers(engine.eglDisplay, engine.eglSurface);
    }

    private void initEgl() {
        engine.egl = (EGL10) EGLContext.getEGL();
        engine.eglDisplay = engine.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (engine.eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        // eglInitialize fills this with the major and minor EGL version.
        int[] version = new int[2];
        if (!engine.egl.eglInitialize(engine.eglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        Log.v("RenderEngine", "EGL version: " + version[0] + "." + version[1]);
        engine.eglConfig = RenderEngine.chooseEglConfig(engine.egl, engine.eglDisplay);

        // This attribute list asks for an OpenGL ES 2.0 context and ends with EGL_NONE.
        int[] contextAttrs = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        engine.eglContext = engine.egl.eglCreateContext(engine.eglDisplay, engine.eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
        if (engine.eglContext == null || engine.eglContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("failed to createContext");
        }

        // The window surface targets the engine's output SurfaceTexture, so each eglSwapBuffers
        // sends a frame to that consumer.
        engine.eglSurface = engine.egl.eglCreateWindowSurface(engine.eglDisplay, engine.eglConfig, engine.mOutputSurfaceTexture, null);
        if (engine.eglSurface == null || engine.eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("failed to createWindowSurface");
        }
        if (!engine.egl.eglMakeCurrent(engine.eglDisplay, engine.eglSurface, engine.eglSurface, engine.eglContext)) {
            throw new RuntimeException("failed to eglMakeCurrent");
        }
        engine.gl = (GL10) engine.eglContext.getGL();
        // A single texture name backs both the input SurfaceTexture and the external-OES
        // RenderTexture that wraps it.
        final int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);

        engine.mInputSurfaceTexture = new SurfaceTexture(textures[0]);
        engine.mRenderTexture = RenderTexture.createTexture(textures[0], GLES11Ext.GL_TEXTURE_EXTERNAL_OES, engine.width, engine.height);
        // The callbacks run last, once the context is current and mRenderTexture exists, so they
        // can issue GL calls and use the input texture.
        engine.onSurfaceCreated(engine.gl);
        engine.onSurfaceChanged(engine.gl, engine.width, engine.height);
    }

    private void destroyEgl() {
        // The subclass cleans up first, while the context is still current.
        engine.onSurfaceDestroy();

        // EGL does not destroy a surface or context that is current until it is unbound, which the
        // eglMakeCurrent call below does.
        engine.egl.eglDestroySurface (engine.eglDisplay, engine.eglSurface);
        engine.egl.eglDestroyContext (engine.eglDisplay, engine.eglContext);
        engine.egl.eglMakeCurrent (engine.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        engine.egl.eglTerminate (engine.eglDisplay);

        engine.eglSurface = null;
        engine.eglContext = null;
        engine.eglDisplay = null;
        releaseSurfaceTexture(engine.mInputSurfaceTexture);
        // Quitting ends the looper, so this handler takes no messages after teardown.
        engine.renderThread.quit();
    }

    private void releaseSurfaceTexture(SurfaceTexture mSurface) {
        mSurface.release();
    }

    public void sendAndWait(int what) {
        // Closing first means block() waits for this message, not for an earlier open.
        engine.frameAvailable.close();
        sendEmptyMessage(what);
        engine.frameAvailable.block();

    }
}
