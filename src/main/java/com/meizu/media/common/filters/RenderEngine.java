/*
 * Base for rendering frames from an input SurfaceTexture into an output SurfaceTexture with OpenGL
 * ES 2.0 on a dedicated HandlerThread. The constructor starts the thread, creates an EGLHandler on
 * its looper and blocks until EGL setup is done. Subclasses draw in onDrawFrame. showPreviewFrame
 * and release post messages and return without waiting.
 */
package com.meizu.media.common.filters;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.ConditionVariable;
import android.os.HandlerThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public abstract class RenderEngine {
    public RenderEngine (SurfaceTexture output, int width, int height, boolean isGL) {
        mOutputSurfaceTexture = output;
        this.width = width;
        this.height = height;

        renderThread = new HandlerThread("RenderEngine");
        renderThread.start();
        
        eglHandler = new EGLHandler(this, renderThread.getLooper());
        // The constructor blocks until setup finishes, so the input SurfaceTexture exists when it
        // returns. The subclass's onSurfaceCreated and onSurfaceChanged run on the render thread
        // while this superclass constructor is still running, before any subclass field
        // initializers.
        eglHandler.sendAndWait(0);
    }

    public void  release () {
        eglHandler.sendEmptyMessage(2);
    }

    public void    showPreviewFrame () {
        eglHandler.sendEmptyMessage(1);
    }

    protected abstract void    onSurfaceCreated (GL10 gl);
    protected abstract void    onDrawFrame (GL10 gl);
    protected abstract void    onSurfaceChanged (GL10 gl, int width, int height);
    protected abstract void    onSurfaceDestroy ();

    /**
     * This asks for an ES 2.0 renderable config with 8-bit red, green and blue channels and sets
     * no alpha size.
     */
    private static final int[]    eglConfigAttributes = new int[] {
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_NONE
    };

    public SurfaceTexture    getInputSurfaceTexture () {
        return mInputSurfaceTexture;
    }

    /**
     * These EGL objects are package-private so that EGLHandler can set them in initEgl and clear
     * them in destroyEgl on the render thread.
     */
    EGL10 egl;
    EGLDisplay    eglDisplay;
    EGLContext    eglContext;
    EGLSurface    eglSurface;
    EGLConfig    eglConfig;
    GL10            gl;
    private EGLHandler eglHandler;
    protected SurfaceTexture mInputSurfaceTexture;
    protected SurfaceTexture mOutputSurfaceTexture;
    protected RenderTexture mRenderTexture;

    HandlerThread renderThread;

    int width, height;

    /**
     * EGLHandler closes and opens this around messages so that sendAndWait can block the caller.
     */
    ConditionVariable frameAvailable = new ConditionVariable();

    static EGLConfig chooseEglConfig(EGL10 egl, EGLDisplay eglDisplay) {
        int[] configsCount = new int[1];
        // The first pass passes a null array only to count the matching configs.
        boolean result = egl.eglChooseConfig(eglDisplay, eglConfigAttributes, null, 0, configsCount);
        if (!result) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int configsNumber = configsCount[0];
        if (configsNumber <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[configsNumber];
        result = egl.eglChooseConfig(
                eglDisplay,
                eglConfigAttributes,
                configs,
                configsNumber,
                configsCount);
        if (!result) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // Of the configs EGL returns for the attributes, the first one is used.
        return configs[0];
    }
}
