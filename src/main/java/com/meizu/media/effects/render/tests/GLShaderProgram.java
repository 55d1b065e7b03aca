/*
 * Wraps one linked GLES 2.0 program that draws a textured four-vertex triangle strip. beginScene
 * binds the program and sets mIsRendering, and setViewport and setRenderTarget act only while that
 * flag is set. The vertex and matrix setters only store data. endScene uploads the attributes and
 * both matrices, draws, and clears the flag. Most GL steps are followed by checkGlError, so GL
 * errors and compile or link failures surface as exceptions from the constructor or the scene
 * calls.
 */
package com.meizu.media.effects.render.tests;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLShaderProgram {

    /**
     * Clip-space corners of a full-viewport quad in strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    public static final float[] POS_VERTICES = {
            -1.0f, -1.0f,
            +1.0f, -1.0f,
            -1.0f, +1.0f,
            +1.0f, +1.0f,
    };

    /**
     * Default texture coordinates, used when setTexVertices was never called. Paired with
     * POS_VERTICES, bottom-left samples (0,1) and top-right samples (1,0), so s follows x and t
     * runs from 1 at the bottom to 0 at the top.
     */
    public static final float[] TEX_VERTICES = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    protected int mProgram;
    protected int mPosCoordHandle;
    protected int mTexCoordHandle;
    protected int mMVPMatrixHandle;
    protected int mTexMatrixHandle;

    protected FloatBuffer mPosVertices;
    protected FloatBuffer mTexVertices;

    /**
     * Both matrices start as identity and are overwritten by copying, so callers may reuse their
     * arrays. endScene uploads them with transpose false, meaning column-major order.
     */
    private final float[] mvpMatrix = new float[16];
    private final float[] texMatrix = new float[16];
    protected boolean mIsRendering = false;

    public GLShaderProgram(String vertexShader, String fragmentShader) {
        mProgram = createProgram(vertexShader, fragmentShader);

        if(mProgram != 0) {
            mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");
            mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            mTexMatrixHandle = GLES20.glGetUniformLocation(mProgram, "utexMatrix");
        }

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    public void setPosVertices(float[] vertices) {
        if(vertices != null) {
            mPosVertices = createVerticesBuffer(vertices, 4);
        }
    }

    public void setTexVertices(float[] vertices) {
        if(vertices != null) {
            mTexVertices = createVerticesBuffer(vertices, 4);
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        if((mProgram != 0) && mIsRendering) {
            GLES20.glViewport(x, y, width, height);
            checkGlError("glViewport");
        }
    }

    public void setRenderTarget(String sampler, int index, int texId, int target) {
        if((mProgram != 0) && mIsRendering) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            checkGlError("glActiveTexture");
            GLES20.glBindTexture(target, texId);
            checkGlError("glBindTexture");

            // The lookup and glUniform1i work here because beginScene already made this program
            // current. The sampler receives the texture unit number, not the texture id.
            int handle = GLES20.glGetUniformLocation(mProgram, sampler);
            GLES20.glUniform1i(handle, index);
        }
    }

    public void setHostValue(String key, float value) {
        if((mProgram == 0) || (key == null) || (key == "")) {
            return;
        }

        int handle = GLES20.glGetUniformLocation(mProgram, key);
        GLES20.glUniform1f(handle, value);
    }

    public void setHostValue(String key, float[] values) {
        if((mProgram == 0) || (key == null) || (key == "")) {
            return;
        }

        int handle = GLES20.glGetUniformLocation(mProgram, key);
        GLES20.glUniform1fv(handle, values.length, values, 0);
    }

    public void setMVPMatrix(float[] matrix) {
        if(matrix != null) {
            System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
        }
    }

    public void setTexMatrix(float[] matrix) {
        if(matrix != null) {
            System.arraycopy(matrix, 0, texMatrix, 0, texMatrix.length);
        }
    }

    public boolean beginScene() {
        if(mProgram != 0) {
            GLES20.glUseProgram(mProgram);
            checkGlError("glUseProgram");
            mIsRendering = true;
        }
        // Returns the stored flag, so after release (mProgram 0) nothing is bound and false comes
        // back unless an earlier scene was left open.
        return mIsRendering;
    }

    public void endScene() {
        if(mIsRendering) {
            // Unset buffers fall back to the class defaults, which are built once and then reused
            // by later scenes.
            if(mPosVertices == null) {
                mPosVertices = createVerticesBuffer(POS_VERTICES, 4);
            }

            if(mTexVertices == null) {
                mTexVertices = createVerticesBuffer(TEX_VERTICES, 4);
            }

            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexVertices);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);

            GLES20.glVertexAttribPointer(mPosCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mPosVertices);
            GLES20.glEnableVertexAttribArray(mPosCoordHandle);
            checkGlError("vertex attribute setup");

            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);

            // The four vertices form two triangles in the strip, which together cover the viewport
            // when the MVP matrix is identity.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");

            mIsRendering = false;
        }
    }

    public void release() {
        if(mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            checkGlError("glDeleteProgram");
            // Zeroing the handle makes a second release do nothing and makes beginScene skip
            // binding.
            mProgram = 0;
        }
    }

    protected static int loadShader(int type, String source) {
        int[] compiled = new int[1];
        // If glCreateShader returns 0, nothing is compiled and 0 is returned without an exception.
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                Log.e("@@@", source);
                // On compile failure the shader is deleted, the source is logged, and the GL info
                // log is placed in the exception message.
                throw new RuntimeException("Could not compile shader " + type + ":" + info);
            }
        }
        return shader;
    }

    protected static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShaderHandle;
        try {
            fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            // The vertex shader has already compiled, so it is deleted before the fragment
            // shader's exception propagates.
            GLES20.glDeleteShader(vertexShaderHandle);
            throw e;
        }

        int[] linkStatus = new int[1];
        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            checkGlError("glAttachShader vertexShaderHandle");
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            checkGlError("glAttachShader fragmentShaderHandle");
            GLES20.glLinkProgram(programHandle);
            // Attached shaders are freed together with the program.
            GLES20.glDeleteShader(vertexShaderHandle);
            GLES20.glDeleteShader(fragmentShaderHandle);
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String info = GLES20.glGetProgramInfoLog(programHandle);
                GLES20.glDeleteProgram(programHandle);
                throw new RuntimeException("Could not link program: " + info);
            }
        } else {
            // glCreateProgram returned 0: both shaders are freed and 0 is returned, and the
            // constructor then looks up no locations.
            GLES20.glDeleteShader(vertexShaderHandle);
            GLES20.glDeleteShader(fragmentShaderHandle);
        }
        return programHandle;
    }

    protected static FloatBuffer createVerticesBuffer(float[] vertices, int stride) {
        // stride is the number of bytes per element, so callers pass 4 for floats; eight floats
        // give 32 bytes. Native byte order lets GL read the floats, and rewinding to position 0
        // makes reads start at the first vertex.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * stride).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).position(0);
        return buffer;
    }

    protected static void checkGlError(String op) {
        // Reads one error flag per call and throws a RuntimeException naming the operation.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
