/*
 * Runs a face-beautification engine on the input external texture and draws the engine's output
 * texture into the viewport. On the first render, the engine is created with preview and view
 * sizes read from EffectRenderContext, and a view-sized output texture is allocated. Later renders
 * forward size changes to the engine and resize that texture. Strengths are clamped to 0..255 and
 * pushed to the engine every frame before process writes into faceTexture, which is then drawn
 * with a plain 2D sampler. release destroys the engine and the texture so that the next render
 * creates them afresh.
 */
package com.meizu.imageproc.effects.renders;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.ralritia.vfb.VFBConfig;
import com.talrevik.vfb.VfbEngineCtx;
import com.meizu.imageproc.effects.gles.GLTexture;
import com.meizu.imageproc.effects.views.EffectRenderContext;

public class FaceBeautyRender extends BaseRender {
	public static final int FB_SMOOTH = 1;
	public static final int FB_TONE = 2;
	public static final int FB_SLIM = 3;
	public static final int FB_EYE_ENLARGE = 4;
	public static final int FB_EYE_CIRCLE = 5;
	
	/**
	 * Stays null until the first render. If create returns false, engine stays set with
	 * engineReady false, so later renders neither call create again nor draw anything.
	 */
	private VfbEngineCtx engine;
	private boolean engineReady = false;
	private GLTexture faceTexture;
	private int previewWidth, previewHeight, viewWidth, viewHeight;
	/**
	 * A one-frame override of the texture coordinates: it is used by the next drawn frame and then
	 * cleared.
	 */
	private float[] otherTexVertices;
	/**
	 * The identity matrix used to draw the engine output, while mTexMatrix from setTexMatrix goes
	 * to the engine instead.
	 */
	private final float[] texMatrix = new float[16];
	
	private int smoothingStrength, toningStrength, slimmingStrength, eyeEnlargementStrength, eyeCirclesStrength;


	/**
	 * Covers the full texture with v flipped: (0,1), (1,1), (0,0), (1,0).
	 */
	private static final float[] defaultTexVertices = { 0, 1, 1, 1, 0, 0, 1, 0, };
	public FaceBeautyRender() {
		Matrix.setIdentityM(this.texMatrix, 0);
		smoothingStrength = 0;
		toningStrength = 0;
		slimmingStrength = 0;
		eyeEnlargementStrength = 0;
	}
	
	protected void initFaceBeautyRender() {
		EffectRenderContext context = EffectRenderContext.getInstance();
		if (engine == null) {
			String path = new VFBConfig().getLibaryPath(mDeviceType);
			// The library path is configured before the engine object is constructed.
			VfbEngineCtx.initVFBConfig(path);
			engine = new VfbEngineCtx();
			if (engine != null) {
				previewWidth = context.getPreviewSizeWidth();
				previewHeight = context.getPreviewSizeHeight();
				viewWidth = context.getViewWidth();
				viewHeight = context.getViewHeight();
				engineReady = engine.create(previewWidth, previewHeight, viewWidth, viewHeight);
				if (engineReady) {
					faceTexture = GLTexture.createTexture(viewWidth, viewHeight);
				}
			}
		} else if (engineReady) {
			// Sizes are compared with the context each frame, so a preview or view change is
			// forwarded without recreating the engine.
			if (previewWidth != context.getPreviewSizeWidth() || previewHeight != context.getPreviewSizeHeight()) {
				previewWidth = context.getPreviewSizeWidth();
				previewHeight = context.getPreviewSizeHeight();
				engine.setPreviewSize(previewWidth, previewHeight);
			}
			if (viewWidth != context.getViewWidth() || viewHeight != context.getViewHeight()) {
				viewWidth = context.getViewWidth();
				viewHeight = context.getViewHeight();
				engine.setViewSize(viewWidth, viewHeight);
				if (faceTexture != null) {
					faceTexture.setSize(viewWidth, viewHeight);
				}
			}
		}		
	}

	public static final String KEY_SMOOTH = "smoothing-Strength";
	public static final String KEY_SLIME = "slimming-Strength";
	public static final String KEY_TONE = "toning-Strength";
	public static final String KEY_EYE = "eyeEnlargement-Strength";
	
	@Override
	public void setParameters(String key, Object value) {
		super.setParameters(key, value);
		if (KEY_EYE.equals(key)) {
			int strength = (Integer) value;
			// The value must be an Integer. It is clamped, so for example 300 becomes 255 and −5
			// becomes 0.
			strength = strength < 0 ? 0 : (strength > 255 ? 255 : strength);
			eyeEnlargementStrength = strength;
		} else if (KEY_SLIME.equals(key)) {
			int strength = (Integer) value;
			strength = strength < 0 ? 0 : (strength > 255 ? 255 : strength);
			slimmingStrength = strength;
		} else if (KEY_SMOOTH.equals(key)) {
			int strength = (Integer) value;
			strength = strength < 0 ? 0 : (strength > 255 ? 255 : strength);
			smoothingStrength = strength;
		} else if (KEY_TONE.equals(key)) {
			int strength = (Integer) value;
			strength = strength < 0 ? 0 : (strength > 255 ? 255 : strength);
			toningStrength = strength;
		} else if (TextUtils.equals(key, "other_texvertices")) {
			otherTexVertices = (float[]) value;
		}
	}
	
	@Override
	public void render(GLTexture texture, int x, int y, int width, int height) {
		setupGraphics();
		initFaceBeautyRender();
		if (engineReady) {
			// The input is bound as an external OES texture before process. The engine is given
			// only mTexMatrix and the id of the output texture.
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.getTextureID());
			engine.setSmoothingStrength(smoothingStrength);
			engine.setToningStrength(toningStrength);
			engine.setSlimmingStrength(slimmingStrength);
			engine.setEyeEnlargementStrength(eyeEnlargementStrength);
			engine.setEyeCirclesRemovalStrength(eyeCirclesStrength);
			engine.setShowFaceRectangles(false, false);
			engine.process(mTexMatrix, faceTexture.getTextureID());
			if (mShaderProgram.beginScene()) {
				mShaderProgram.setViewport(x, y, width, height);
				mShaderProgram.setRenderTarget("tex_sampler", 0, faceTexture.getTextureID(), faceTexture.getTextureTarget());
				mShaderProgram.setPosVertices(mPosVertices);
				// An override shorter than eight floats falls back to the defaults; a usable
				// override is consumed by this frame.
				if (otherTexVertices == null || otherTexVertices.length < defaultTexVertices.length) {
					mShaderProgram.setTexVertices(defaultTexVertices);	
				} else {
					mShaderProgram.setTexVertices(otherTexVertices);
					otherTexVertices = null;
				}
				mShaderProgram.setMvpMatrix(mMvpMatrix);
				mShaderProgram.setTexMatrix(texMatrix);
				mShaderProgram.endScene();
			}
		}
	}
	
	@Override
	public void release() {
		super.release();
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
		if (faceTexture != null) {
			faceTexture.recycle();
			faceTexture = null;
		}
	}
	
	@Override
	protected String getVertexShader() {
		return 	"attribute vec4 a_position;\n" +
				"attribute vec2 a_texcoord;\n" +
				"varying vec2 v_texcoord;\n" +	
				"uniform mat4 utexMatrix;\n" +
				"uniform mat4 uMVPMatrix;\n" +
				"void main() {\n" +
				"  gl_Position = uMVPMatrix * a_position;\n" +
				"  v_texcoord = (utexMatrix * vec4(a_texcoord, 0.0, 1.0)).st;\n" +
			"}\n";
	}

	@Override
	protected String getFragmentShader() {
		// The engine output is an ordinary 2D texture, so this shader uses sampler2D without the
		// OES extension.
		return 	"precision mediump float;\n" +
				"uniform sampler2D tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
				"}\n";
	}
}
