/*
 * Runs an EGL window surface and a swappable BaseRender on the looper it is built with, taking
 * commands as messages from other threads. Sync calls close syncLock, post a message with arg1 set
 * to 1 and block until handleMessage opens the lock in its finally block; update posts without
 * waiting. The expected order is initSceneWindow, then startRender, which builds EGL on
 * sceneTexture, then update once per frame, and stopRender to tear down. A new render is only
 * picked up inside renderFrame, which destroys the old one and creates the new one on the render
 * thread.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.media.renderer.render.BaseRender;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RendererCoreHandler extends Handler {

	private static final int MSG_INIT_SCENE = 1;
	private static final int MSG_SET_SCENE_SIZE = 2;
	private static final int MSG_START_RENDER = 3;
	private static final int MSG_RENDER = 4;
	private static final int MSG_STOP_RENDER = 5;
	private static final int MSG_CREATE_CAMERA_TEXTURE = 6;

	private EGL10 egl;

	private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;

	private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

	private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

	/**
	 * Set by MSG_START_RENDER and cleared by MSG_STOP_RENDER; rendering and camera texture
	 * creation happen only while it is true.
	 */
	private boolean running = false;

	private BaseRender renderer = null;

	/**
	 * Written on the caller's thread by setRender and read on the render thread; renderFrame
	 * compares it to renderer by reference to detect a change.
	 */
	private BaseRender pendingRenderer = null;

	private boolean rendererInitialized = false;

	/**
	 * Marks a size change that arrived after onCreated, so onSizeChanged fires only for those.
	 */
	private boolean sizeDirty = false;

	private int sceneWidth;

	private int sceneHeight;

	private SurfaceTexture sceneTexture;

	private SurfaceTexture cameraTexture;

	/**
	 * Closed before each sync post. It is opened after every handled sync message, including ones
	 * that threw.
	 */
	private final ConditionVariable syncLock = new ConditionVariable();

	/**
	 * Attributes passed to eglChooseConfig: EGL_RENDERABLE_TYPE with the value 4, and 8 bits each
	 * of red, green and blue, ended by EGL_NONE.
	 */
	private final int[] eglConfigSpec = new int[] { EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_NONE };

	public RendererCoreHandler(Looper looper) {
		super(looper);
	}

	/**
	 * Returns only after both the texture and the size have been stored on the render thread.
	 */
	public void initSceneWindow(SurfaceTexture surfaceTexture, int w, int h) {
		sendMessageSync(MSG_INIT_SCENE, surfaceTexture);
		sendMessageSync(MSG_SET_SCENE_SIZE, new SceneSize(w, h));
	}

	public void setSceneSize(int w, int h) {
		sendMessageSync(MSG_SET_SCENE_SIZE, new SceneSize(w, h));
	}

	/**
	 * Not posted; the change takes effect at the next MSG_RENDER handled while running.
	 */
	public void setRender(BaseRender render) {
		pendingRenderer = render;
	}

	public void startRender(EGLContext parentContext) {
		sendMessageSync(MSG_START_RENDER, parentContext);
	}

	public void update() {
		sendMessageAsync(MSG_RENDER);
	}

	/**
	 * Blocks while the render thread creates the camera texture, if running and none exists yet;
	 * returns sceneTexture when no camera texture was made, for example before startRender.
	 */
	public SurfaceTexture getSurfaceTexture() {
		sendMessageSync(MSG_CREATE_CAMERA_TEXTURE);
		return cameraTexture != null ? cameraTexture : sceneTexture;
	}

	public void stopRender() {
		sendMessageSync(MSG_STOP_RENDER);
	}

	/**
	 * Read without a message, so it is EGL_NO_CONTEXT before startRender and null after
	 * stopRender.
	 */
	public EGLContext getEGLContext() {
		return eglContext;
	}

	@Override
	public void handleMessage(Message msg) {
		// Exceptions from any command, including EGL setup failures, are printed and swallowed so
		// the waiting caller is still released.
		try {
			switch (msg.what) {
			case MSG_INIT_SCENE:
				sceneTexture = (SurfaceTexture) msg.obj;
				break;
			case MSG_SET_SCENE_SIZE:
				SceneSize size = (SceneSize) msg.obj;
				// Sending 1280x720 twice marks the size dirty only the first time; the fields
				// start at 0, so a 0x0 size sets no flag.
				if(sceneWidth != size.width || sceneHeight != size.height){
					this.sceneWidth = size.width;
					this.sceneHeight = size.height;
					sizeDirty = true;
				}
				break;
			case MSG_START_RENDER:
				// A repeated start while running is ignored and keeps the existing context.
				if (!running) {
					running = true;
					setupEgl((EGLContext) msg.obj);
				}
				break;
			case MSG_RENDER:
				if (running) {
					renderFrame();
				}
				break;
			case MSG_STOP_RENDER:
				if (running) {
					releaseEgl();
					running = false;
				}
				break;
			case MSG_CREATE_CAMERA_TEXTURE:
				if (running && cameraTexture == null) {
					createCameraTexture();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// unblocks the caller
			if (msg.arg1 == 1) {
				// Async posts carry arg1 0, so only sync posts open the lock.
				syncLock.open();
			}
		}
	}

	/**
	 * Closing before posting makes block() wait for this message rather than pass through a lock
	 * left open by an earlier one. This must not be called on this handler's own looper thread,
	 * since block() would stop the thread that has to open the lock.
	 */
	public void sendMessageSync(int what) {
		syncLock.close();
		obtainMessage(what, 1, 0).sendToTarget();
		syncLock.block();
	}

	public void sendMessageSync(int what, Object obj) {
		syncLock.close();
		obtainMessage(what, 1, 0, obj).sendToTarget();
		syncLock.block();
	}

	public void sendMessageAsync(int what) {
		sendEmptyMessage(what);
	}

	private void setupEgl(EGLContext parentContext) {
		// Steps run in order: get the display, initialize it, create a context shared with
		// parentContext, create a window surface, then make both current; any failure throws and
		// leaves the later steps undone.
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetDisplay failed");
		}
		int[] version = new int[2];
		if (!egl.eglInitialize(eglDisplay, version)) {
			throw new RuntimeException("eglInitialize failed");
		}

		// init egl
		int[] attribute_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		EGLConfig config = chooseEglConfig(egl, eglDisplay);
		eglContext = egl.eglCreateContext(eglDisplay, config, parentContext == null ? EGL10.EGL_NO_CONTEXT : parentContext,
				attribute_list);
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			throw new RuntimeException("failed to createContext");
		}
		// The window is the sceneTexture stored by MSG_INIT_SCENE, so initSceneWindow must run
		// before startRender.
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, sceneTexture, null);
		if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
			throw new RuntimeException("failed to createWindowSurface");
		}
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("failed to eglMakeCurrent");
		}
	}

	/**
	 * Queries twice, first with a null array to get the match count, then to fill an array of that
	 * size, and returns the first match.
	 */
	private EGLConfig chooseEglConfig(EGL10 egl, EGLDisplay eglDisplay) {
		int numConfigs[] = new int[1];
		if (!egl.eglChooseConfig(eglDisplay, eglConfigSpec, null, 0, numConfigs)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		int configsCount = numConfigs[0];
		if (configsCount <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[configsCount];
		if (!egl.eglChooseConfig(eglDisplay, eglConfigSpec, configs, configsCount, numConfigs)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}
		return configs[0];
	}

	private void renderFrame() {
		// On a new render, the old one gets onDestroyed here and the new one gets onCreated below
		// with the current scene size.
		if (renderer != pendingRenderer) {
			if (renderer != null) {
				renderer.onDestroyed();
			}
			renderer = pendingRenderer;
			rendererInitialized = false;
		}
		if (renderer != null) {
			if (!rendererInitialized) {
				rendererInitialized = true;
				// Cleared because onCreated already receives the current size.
				sizeDirty = false;
				renderer.onCreated(sceneWidth, sceneHeight);
			}
			if(sizeDirty){
				sizeDirty = false;
				renderer.onSizeChanged(sceneWidth, sceneHeight);
			}
			// Buffers are swapped only when onRender reports that it drew.
			if(renderer.onRender()){
				egl.eglSwapBuffers(eglDisplay, eglSurface);
			}
		}
	}

	/**
	 * The render is destroyed while the context is still current; then the context is unbound, the
	 * surface and context are destroyed and the display is terminated. pendingRenderer is also
	 * cleared, so a render must be set again before the next start.
	 */
	private void releaseEgl() {
		if (renderer != null) {
			renderer.onDestroyed();
		}
		renderer = null;
		pendingRenderer = null;
		rendererInitialized = false;
		sizeDirty = false;
		egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(eglDisplay, eglSurface);
		egl.eglDestroyContext(eglDisplay, eglContext);
		egl.eglTerminate(eglDisplay);

		eglSurface = null;
		eglContext = null;
		eglDisplay = null;

		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
		}
	}

	/**
	 * Called only while running; the generated texture id and its SurfaceTexture are published to
	 * RenderManager's shared RendererContext.
	 */
	private void createCameraTexture() {
		int textures[] = new int[1];
		GLES20.glGenTextures(textures.length, textures, 0);
		cameraTexture = new SurfaceTexture(textures[0]);
		RenderManager.getInstance().getRendererContext().setCameraPreviewTexture(textures[0], cameraTexture);
	}

	/**
	 * Carries width and height together as one message object.
	 */
	public class SceneSize {
		int width;
		int height;
		public SceneSize(int w, int h) {
			this.width = w;
			this.height = h;
		}
	};
}
