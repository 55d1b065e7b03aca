/*
 * Wraps a dedicated HandlerThread and its RendererCoreHandler so callers drive rendering through
 * plain method calls. init must come first: before it, every method except setRender does nothing,
 * and setRender only parks the render in pendingRender for init to hand over. startup passes
 * another core's EGL context as the share context, or none. release quits the thread but does not
 * stop rendering itself; only stop releases EGL.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;
import android.os.HandlerThread;

import com.meizu.media.renderer.render.BaseRender;

import javax.microedition.khronos.egl.EGL10;

public class RendererCore {
	private HandlerThread handlerThread;
	private RendererCoreHandler handler;
	private BaseRender pendingRender;

	public RendererCore() {

	}

	public void init(SurfaceTexture surfaceTexture, int width, int height) {
		handlerThread = new HandlerThread("RendererCore");
		handlerThread.start();
		handler = new RendererCoreHandler(handlerThread.getLooper());
		if (handler != null) {
			handler.initSceneWindow(surfaceTexture, width, height);
			// Hands over a render set before init, or null if none was set.
			handler.setRender(pendingRender);
			pendingRender = null;
		}
	}

	public void setSceneSize(int width, int height) {
		if (handler != null) {
			handler.setSceneSize(width, height);
		}
	}

	public void setRender(BaseRender render) {
		if (handler != null) {
			handler.setRender(render);
		} else {
			pendingRender = render;
		}
	}

	public void startup(RendererCore renderCore) {
		if (handler != null) {
			// Falls back to EGL_NO_CONTEXT when there is no other core or that core was never
			// initialized.
			handler.startRender(renderCore == null ? EGL10.EGL_NO_CONTEXT : (renderCore.handler == null ? EGL10.EGL_NO_CONTEXT
					: renderCore.handler.getEGLContext()));
		}
	}

	public void update() {
		if (handler != null) {
			handler.update();
		}
	}

	public SurfaceTexture getSurfaceTexture() {
		return handler == null ? null : handler.getSurfaceTexture();
	}

	public void stop() {
		if (handler != null)
			handler.stopRender();
	}

	public void release() {
		if (handler != null) {
			handlerThread.quit();
			handlerThread = null;
			handler = null;
		}
	}

	/**
	 * True from init until release, whether or not startup or stop has run.
	 */
	public boolean isRunning() {
		return handler != null;
	}
}
