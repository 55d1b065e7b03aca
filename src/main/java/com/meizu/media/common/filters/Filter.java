/*
 * Base for one GL image filter that renders an input texture into an output texture through a
 * framebuffer object. It builds two shader programs from the same vertex shader: one samples a
 * normal 2D texture and one samples an external OES texture such as a SurfaceTexture. process
 * picks between them by the input's target. The programs are built on first use, so texture
 * coordinates set before then are kept in mTexVertices and applied by setupGraphics. Subclasses
 * supply shaders and set uniforms through the initParameters and updateParameters hooks.
 */
package com.meizu.media.common.filters;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public abstract class Filter {
	/**
	 * This holds one framebuffer name; 0 means none has been made yet. setFrameBufferTarget
	 * creates it lazily, and tearDown deletes it and resets it to 0.
	 */
	protected final int[] mFrames = new int[1];
	public ShaderProgram mProgram;
	protected ShaderProgram mProgramOES;
	/**
	 * Texture coordinates wait here until both programs exist. This keeps the caller's array
	 * itself, not a copy.
	 */
	protected float[] mTexVertices = null;

	public void setupGraphics() {
		mProgram = setupShaderProgram(getVertexShader(), getFragmentShader());
		mProgramOES = setupShaderProgram(getVertexShader(), getFragmentShaderOES());
		if (mTexVertices != null) {
			if (mProgram != null) {
				mProgram.setTexVertices(mTexVertices);
			}

			if (mProgramOES != null) {
				mProgramOES.setTexVertices(mTexVertices);
			}
			mTexVertices = null;
		}
	}

	/**
	 * Unlike texture coordinates, positions are not kept, so they reach only programs that already
	 * exist.
	 */
	public void setPosVertices(float[] posVertices) {
		if (posVertices != null) {
			if (mProgram != null) {
				mProgram.setPosVertices(posVertices);
			}

			if (mProgramOES != null) {
				mProgramOES.setPosVertices(posVertices);
			}
		}
	}

	public void setTexVertices(float[] texVertices) {
		if (texVertices != null) {
			if (mProgram != null) {
				mProgram.setTexVertices(texVertices);
			}

			if (mProgramOES != null) {
				mProgramOES.setTexVertices(texVertices);
			}

			// If either program is still missing, the array is kept so that setupGraphics can
			// apply it to both.
			if (mProgram == null || mProgramOES == null) {
				mTexVertices = texVertices;
			} else {
				mTexVertices = null;
			}
		}
	}

	public void setParameters(String params, Object value) {

	}

	public void process(RenderTexture input, RenderTexture output, int x, int y, int width, int height) {
		if (input != null) {
			// This needs a current GL context on the calling thread, because the programs are
			// built and the framebuffer is bound here.
			if (mProgram == null || mProgramOES == null) {
				setupGraphics();
			}
			// A target that is neither TEXTURE_2D nor EXTERNAL_OES gives null, and the pass is
			// skipped.
			ShaderProgram mProgramCurrent = getShaderProgram(input.getTarget());
			if (mProgramCurrent != null && mProgramCurrent.beginScene()) {

				setFrameBufferTarget(mFrames, output);
				mProgramCurrent.setViewport(x, y, width, height);
				mProgramCurrent.setRenderTarget(input);
				updateParameters(mProgramCurrent);
				mProgramCurrent.endScene();
				// Binding framebuffer 0 again sends later drawing back to the window surface.
				setFrameBufferTarget(mFrames, null);
			}
		}
	}

	public void tearDown() {
		if (mFrames[0] != 0) {
			GLES20.glDeleteFramebuffers(1, mFrames, 0);
			checkGlError("glDeleteFramebuffer");
			mFrames[0] = 0;
		}
	}

	protected ShaderProgram setupShaderProgram(String vs, String fs) {
		ShaderProgram program = new ShaderProgram(vs, fs);
		if (program != null) {
			initParameters(program);
		}
		return program;
	}

	protected ShaderProgram getShaderProgram(int target) {
		ShaderProgram mProgramCurrent = null;
		switch (target) {
			case GLES20.GL_TEXTURE_2D:
				mProgramCurrent = mProgram;
				break;
			case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
				mProgramCurrent = mProgramOES;
				break;
			default:
				break;
		}
		return mProgramCurrent;
	}

	/**
	 * A null output selects the default framebuffer. Otherwise the output is attached as level 0
	 * of a GL_TEXTURE_2D, so it must be a 2D texture, and an incomplete framebuffer throws.
	 */
	protected void setFrameBufferTarget(int[] frames, RenderTexture output) {
		if (frames == null || output == null) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			checkGlError("glBindFramebuffer");
		} else {
			if (frames[0] == 0) {
				GLES20.glGenFramebuffers(1, frames, 0);
				checkGlError("glGenFramebuffers");
			}
			
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frames[0]);
			checkGlError("glBindFramebuffer");
			
			GLES20.glFramebufferTexture2D(
					GLES20.GL_FRAMEBUFFER,
					GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D,
					output.getTexture(),
					0);
			checkGlError("glFramebufferTexture2D");
			if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				throw new RuntimeException("Failed to initialize framebuffer object");
			}
		}
	}

	protected void initParameters(ShaderProgram program) {

	}

	public void updateParameters(ShaderProgram program) {

	}

	/**
	 * Each texture axis is transformed on its own: s comes from utexMatrix applied to (s,0,0,1)
	 * and t from (0,t,0,1). Terms that mix s and t are dropped. For example, a matrix that maps t
	 * to 1-t turns t=0.25 into 0.75.
	 */
	protected String getVertexShader() {
		return "" +
				"attribute vec4 a_position;\n" +
				"attribute vec2 a_texcoord;\n" +
				"varying vec2 v_texcoord;\n" +
				"uniform mat4 utexMatrix;\n" +
				"uniform mat4 uMVPMatrix;\n" +
				"void main() {\n" +
				"\tgl_Position = uMVPMatrix * a_position;\n" +
				"\tvec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n" +
				"\tvec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n" +
				"\tv_texcoord.s = (utexMatrix * sPlane).s;\n" +
				"\tv_texcoord.t = (utexMatrix * tPlane).t;\n" +
				"}\n";
	}

	public String getFragmentShader() {
		return "" +
				"precision mediump float;\n" +
				"uniform sampler2D tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"\tgl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
				"}\n";

	}

	/**
	 * Sampling a SurfaceTexture needs the external-image extension and samplerExternalOES, not
	 * sampler2D.
	 */
	public String getFragmentShaderOES() {
		return "" +
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"uniform samplerExternalOES tex_sampler;\n" +
				"varying vec2 v_texcoord;\n" +
				"void main() {\n" +
				"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
				"}\n";

	}

	/**
	 * This reads one pending error code and turns it into a RuntimeException tagged with the
	 * operation name.
	 */
	protected static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			throw new RuntimeException(op + ": glError " + error);
		}
	}
}
