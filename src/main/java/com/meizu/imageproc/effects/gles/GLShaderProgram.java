/*
 * Compiles and links a vertex and fragment shader pair, caches its attribute and matrix uniform
 * locations, and draws one four-vertex strip per scene. A caller runs beginScene, then optional
 * viewport, texture and uniform setters, then endScene, which uploads vertices and both matrices
 * and issues the draw. Vertex buffers and matrices persist across scenes and default to the
 * built-in quad and identity. release deletes the program, after which beginScene returns false
 * and the gated calls do nothing.
 */
package com.meizu.imageproc.effects.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLShaderProgram {
    /**
     * Corners as (x, y) pairs in strip order: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    public static final float[] POS_VERTICES = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture pairs for the same corners with y flipped, so position (-1,-1) samples (0,1).
     */
    public static final float[] TEX_VERTICES = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    protected FloatBuffer mPosVertices;
    protected int mPosCoordHandle;
    protected int mProgram;
    /**
     * Set by beginScene and cleared by endScene. It gates setViewport, setRenderTarget and the
     * draw in endScene.
     */
    protected boolean mIsRendering = false;
    private final float[] mMvpMatrix = new float[16];
    protected int mMVPMatrixHandle;
    protected FloatBuffer mTexVertices;
    protected int mTexCoordHandle;
    private final float[] mTexMatrix = new float[16];
    protected int mTexMatrixHandle;

    /**
     * Compile or link failure throws from createProgram. If the program name is 0, the handles
     * stay 0 and beginScene reports false.
     */
    public GLShaderProgram(String vertexShader, String fragmentShader) {
        this.mProgram = createProgram(vertexShader, fragmentShader);
        if (this.mProgram != 0) {
            this.mPosCoordHandle = GLES20.glGetAttribLocation(this.mProgram, "a_position");
            this.mTexCoordHandle = GLES20.glGetAttribLocation(this.mProgram, "a_texcoord");
            this.mMVPMatrixHandle = GLES20.glGetUniformLocation(this.mProgram, "uMVPMatrix");
            this.mTexMatrixHandle = GLES20.glGetUniformLocation(this.mProgram, "utexMatrix");
        }
        Matrix.setIdentityM(this.mMvpMatrix, 0);
        Matrix.setIdentityM(this.mTexMatrix, 0);
    }

    /**
     * The first call sizes the buffer to this array. Later calls overwrite it in place and rewind,
     * so they must fit that capacity.
     */
    public void setPosVertices(float[] pos) {
        if (pos != null) {
            if (this.mPosVertices == null) {
                this.mPosVertices = createVerticesBuffer(pos, 4);
            } else {
                ((Buffer) this.mPosVertices.put(pos)).position(0);
            }
        }
    }

    public void setTexVertices(float[] tex) {
        if (tex != null) {
            if (this.mTexVertices == null) {
                this.mTexVertices = createVerticesBuffer(tex, 4);
            } else {
                ((Buffer) this.mTexVertices.put(tex)).position(0);
            }
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        if (this.mProgram != 0 && this.mIsRendering) {
            GLES20.glViewport(x, y, width, height);
            GLES20Utils.checkGlError("glViewport");
        }
    }

    /**
     * Binds the texture to the unit and points the sampler at the unit index. For example, unit 1
     * activates GL_TEXTURE0 + 1 and sets the sampler to 1.
     */
    public void setRenderTarget(String sampler, int textureUnit, int textureId, int target) {
        if (this.mProgram != 0 && this.mIsRendering) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            GLES20Utils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(target, textureId);
            GLES20Utils.checkGlError("glBindTexture");
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.mProgram, sampler), textureUnit);
        }
    }

    /**
     * The location is looked up by name on each call. Uniforms apply to the program in use, so
     * call these between beginScene and endScene.
     */
    public void setHostValue(String name, float value) {
        if (this.mProgram != 0 && name != null && name != "") {
            GLES20.glUniform1f(GLES20.glGetUniformLocation(this.mProgram, name), value);
        }
    }

    public void setHostValue(String name, int value) {
        if (this.mProgram != 0 && name != null && name != "") {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.mProgram, name), value);
        }
    }

    /**
     * The uniform array count is the array's length.
     */
    public void setHostValue(String name, float[] data) {
        if (this.mProgram != 0 && name != null && name != "") {
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(this.mProgram, name), data.length, data, 0);
        }
    }

    public void setHostValue2f(String name, float v0, float v1) {
        if (this.mProgram != 0 && name != null && name != "") {
            GLES20.glUniform2f(GLES20.glGetUniformLocation(this.mProgram, name), v0, v1);
        }
    }

    public void setHostValue4f(String name, float v0, float v1, float v2, float v3) {
        if (this.mProgram != 0 && name != null && name != "") {
            GLES20.glUniform4f(GLES20.glGetUniformLocation(this.mProgram, name), v0, v1, v2, v3);
        }
    }

    /**
     * Exactly 16 floats are copied, so a shorter array throws and later changes by the caller do
     * not affect this program.
     */
    public void setMvpMatrix(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, this.mMvpMatrix, 0, this.mMvpMatrix.length);
        }
    }

    public void setTexMatrix(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, this.mTexMatrix, 0, this.mTexMatrix.length);
        }
    }

    /**
     * Returns false while the program name is 0, leaving rendering off.
     */
    public boolean beginScene() {
        if (this.mProgram != 0) {
            GLES20.glUseProgram(this.mProgram);
            GLES20Utils.checkGlError("glUseProgram");
            this.mIsRendering = true;
        }
        return this.mIsRendering;
    }

    /**
     * Falls back to the built-in quad when no vertices were set. Two floats are read per vertex,
     * and four vertices are drawn from index 0.
     */
    public void endScene() {
        if (this.mIsRendering) {
            if (this.mPosVertices == null) {
                this.mPosVertices = createVerticesBuffer(POS_VERTICES, 4);
            }
            if (this.mTexVertices == null) {
                this.mTexVertices = createVerticesBuffer(TEX_VERTICES, 4);
            }
            GLES20.glVertexAttribPointer(this.mTexCoordHandle, 2, 5126, false, 0, this.mTexVertices);
            GLES20.glEnableVertexAttribArray(this.mTexCoordHandle);
            GLES20.glVertexAttribPointer(this.mPosCoordHandle, 2, 5126, false, 0, this.mPosVertices);
            GLES20.glEnableVertexAttribArray(this.mPosCoordHandle);
            GLES20Utils.checkGlError("vertex attribute setup");
            GLES20.glUniformMatrix4fv(this.mMVPMatrixHandle, 1, false, this.mMvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.mTexMatrixHandle, 1, false, this.mTexMatrix, 0);
            GLES20.glDrawArrays(5, 0, 4);
            GLES20Utils.checkGlError("glDrawArrays");
            // Cleared so that each draw needs a fresh beginScene.
            this.mIsRendering = false;
        }
    }

    public void release() {
        if (this.mProgram != 0) {
            GLES20.glDeleteProgram(this.mProgram);
            GLES20Utils.checkGlError("glDeleteProgram");
            this.mProgram = 0;
        }
    }

    /**
     * On compile failure, the shader is deleted and the log is thrown. If glCreateShader returns
     * 0, that 0 is returned without compiling.
     */
    protected static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("Could not compile shader " + shaderType + ":" + info);
            }
        }
        return shader;
    }

    protected static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(35633, vertexSource);
        int pixelShader;
        try {
            // If the fragment shader fails, the vertex shader is deleted before rethrowing so it
            // is not leaked.
            pixelShader = loadShader(35632, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20Utils.checkGlError("glAttachShader vertexShaderHandle");
            GLES20.glAttachShader(program, pixelShader);
            GLES20Utils.checkGlError("glAttachShader fragmentShaderHandle");
            GLES20.glLinkProgram(program);
            // Attached shaders are only flagged for deletion here and are freed together with the
            // program.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
            if (linkStatus[0] != 1) {
                String info = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                throw new RuntimeException("Could not link program: " + info);
            }
        }
        return program;
    }

    /**
     * A direct buffer in native byte order lets GL read the data. With 4 bytes per float, 8 floats
     * take 32 bytes, and rewinding makes GL read from the start.
     */
    protected static FloatBuffer createVerticesBuffer(float[] vertices, int bytesPerFloat) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * bytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(vertices)).position(0);
        return buffer;
    }
}
