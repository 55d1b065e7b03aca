/*
 * Draws one texture into a viewport rectangle through a shader program that is built on first use
 * from vertex and fragment sources, which subclasses may override. Callers first set vertex arrays
 * and matrices, which are copied into fixed-size buffers. render then binds the texture to the
 * tex_sampler uniform on unit 0, uploads geometry and matrices, and calls the updateParameters
 * hook so a subclass can add its own uniforms before endScene draws. release drops the program, so
 * the next render builds it again.
 */
package com.meizu.imageproc.effects.renders;

import android.content.Context;
import android.opengl.Matrix;

import com.meizu.imageproc.effects.gles.GLShaderProgram;
import com.meizu.imageproc.effects.gles.GLTexture;
import com.meizu.imageproc.effects.views.EffectRenderFactory;

public class BaseRender {
	protected Context mContext;
	protected String mDeviceType;
	protected int mResourceID;
	/**
	 * Holds four x,y pairs, and render sends them only after setPosVertices has supplied an array;
	 * until then render does not set position vertices at all.
	 */
	protected final float[] mPosVertices = new float[8];
	protected final float[] mTexVertices = new float[8];
	protected final float[] mMvpMatrix = new float[16];
	protected final float[] mTexMatrix = new float[16];
	protected GLShaderProgram mShaderProgram;
	private EffectRenderFactory.RenderType renderType;
	/**
	 * Stays false until a non-null array is copied in, and nothing shown clears it again.
	 */
	private boolean mPosVerticesSet;
	private boolean mTexVerticesSet;

	/**
	 * reset gives identity MVP and texture matrices, so a render with no matrix set draws the
	 * texture unchanged.
	 */
	public BaseRender() {
		reset();
	}

	public void initRender(EffectRenderFactory.RenderType rendertype, Context context, int resourceID, String deviceType) {
		this.renderType = rendertype;
		this.mContext = context;
		this.mResourceID = resourceID;
		this.mDeviceType = deviceType;
	}

	protected void setupGraphics() {
		if (mShaderProgram == null)
			mShaderProgram = new GLShaderProgram(getVertexShader(), getFragmentShader());
	}

	/**
	 * Copies exactly eight floats. A shorter array makes arraycopy throw, the tail of a longer one
	 * is ignored, and null leaves both the buffer and the flag as they were.
	 */
	public void setPosVertices(float[] posVert) {
		if (posVert != null) {
			System.arraycopy(posVert, 0, this.mPosVertices, 0, this.mPosVertices.length);
			mPosVerticesSet = true;
		}
	}

	public void setTexVertices(float[] texVert) {
		if (texVert != null) {
			System.arraycopy(texVert, 0, this.mTexVertices, 0, this.mTexVertices.length);
			mTexVerticesSet = true;
		}
	}

	/**
	 * Copies sixteen floats in column-major order, as Matrix uses; null keeps the current matrix.
	 */
	public void setMvpMatrix(float[] matrix) {
		if (matrix != null)
			System.arraycopy(matrix, 0, this.mMvpMatrix, 0, this.mMvpMatrix.length);
	}

	public void setTexMatrix(float[] matrix) {
		if (matrix != null)
			System.arraycopy(matrix, 0, this.mTexMatrix, 0, this.mTexMatrix.length);
	}

	public void reset() {
		Matrix.setIdentityM(this.mMvpMatrix, 0);
		Matrix.setIdentityM(this.mTexMatrix, 0);
	}

	/**
	 * Base hook for named effect parameters; it ignores every key.
	 */
	public void setParameters(String key, Object value) {
	}

	protected void updateParameters(GLShaderProgram program, GLTexture texture, int x, int y, int width, int height) {
	}

	public void render(GLTexture texture, int x, int y, int width, int height) {
		setupGraphics();
		// If beginScene fails, the method returns before anything is drawn, so updateParameters
		// and endScene are both skipped.
		if (mShaderProgram == null || !mShaderProgram.beginScene())
			return;
		mShaderProgram.setViewport(x, y, width, height);
		mShaderProgram.setRenderTarget("tex_sampler", 0, texture.getTextureID(), texture.getTextureTarget());
		if (mPosVerticesSet)
			mShaderProgram.setPosVertices(mPosVertices);
		if (mTexVerticesSet)
			mShaderProgram.setTexVertices(mTexVertices);
		mShaderProgram.setMvpMatrix(mMvpMatrix);
		mShaderProgram.setTexMatrix(mTexMatrix);
		// Runs after the shared uniforms, so a subclass can bind extra textures or values that the
		// following endScene draw will use.
		updateParameters(mShaderProgram, texture, x, y, width, height);
		mShaderProgram.endScene();
	}

	public EffectRenderFactory.RenderType getType() {
		return renderType;
	}

	public void release() {
		if (mShaderProgram != null) {
			mShaderProgram.release();
			mShaderProgram = null;
		}
	}

	protected String getVertexShader() {
		return "attribute vec4 a_position;\n" +
				"attribute vec2 a_texcoord;\n" +
				"varying vec2 v_texcoord;\n" +	
				"uniform mat4 utexMatrix;\n" +
				"uniform mat4 uMVPMatrix;\n" +
				"void main() {\n" +
				"  gl_Position = uMVPMatrix * a_position;\n" +
				"  v_texcoord = (utexMatrix * vec4(a_texcoord, 0.0, 1.0)).st;\n" +
				"}\n";
	}

	protected String getFragmentShader() {
		// Samples an external OES texture, so callers must pass a texture of that target type.
		return 	"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" + 
				"void main() {\n" +
				"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
				"}\n";
	}

}
