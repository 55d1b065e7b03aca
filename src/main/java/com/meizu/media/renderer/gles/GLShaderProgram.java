package com.meizu.media.renderer.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader program
 */
public class GLShaderProgram {

    /*
     *     (-1.0,1.0)       (1.0,1.0)
     *
     *
     *
     *     (-1.0,-1.0)      (1.0,-1.0)
     */
    public static final float[] POS_VERTICES = {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };

    /*
     *     (0.0,1.0)        (1.0,1.0)
     *
     *
     *
     *     (0.0,0.0)        (1.0,0.0)
     */
    public static final float[] TEX_VERTICES = {
            0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    protected int mProgram;

    private final float[] mvpMatrix = new float[16];
    private final float[] texMatrix = new float[16];

    protected FloatBuffer mPosVertices;
    protected FloatBuffer mTexVertices;

    /**
     * True only between a successful beginScene and endScene; setViewport and setRenderTarget do
     * nothing outside that window.
     */
    protected boolean mIsRendering = false;
    protected int mPosCoordHandle;
    protected int mTexCoordHandle;
    protected int mMVPMatrixHandle;
    protected int mTexMatrixHandle;

    /**
     * createProgram throws on a compile or link failure. If it returns 0 instead, the handles keep
     * their default 0 and every GL call below is skipped.
     */
    public GLShaderProgram(String vsSrc, String fsSrc) {
        mProgram = createProgram(vsSrc, fsSrc);
        if (mProgram != 0) {
            mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");
            mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            mTexMatrixHandle = GLES20.glGetUniformLocation(mProgram, "utexMatrix");
        }

        // Identity defaults let endScene draw an untransformed quad when no matrix was ever set.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * Set the position vertices of shader program.
     * @param vertices pos vertices array.
     */
    public void setPosVertices(float[] vertices) {
        if (vertices != null) {
            // 4 bytes per float, so the 8-float quad becomes a 32-byte direct buffer.
            mPosVertices = createVerticesBuffer(vertices, 4);
        }
    }

    /**
     * Set the texture vertices of shader program.
     * @param vertices texture vertices array.
     */
    public void setTexVertices(float[] vertices) {
        if (vertices != null) {
            mTexVertices = createVerticesBuffer(vertices, 4);
        }
    }

    /**
     * Set the viewport of shader program.
     * @param x left coordinate of viewport.
     * @param y bottom coordinate of viewport.
     * @param width The width of viewport
     * @param height The height of viewport.
     */
    public void setViewport(int x, int y, int width, int height) {
        if (mProgram != 0 && mIsRendering) {
            GLES20.glViewport(x, y, width, height);
            GLES20Utils.checkGlError("glViewport");
        }
    }

    /**
     * Set the texture ID of render target.
     * @param hName the name of render target.
     * @param unit the texture unit of GL.
     * @param tex the texture id of GL.
     * @param texTarget the texture target of GL.
     */
    public void setRenderTarget(String hName, int unit, int tex, int texTarget) {
        if (mProgram != 0 && mIsRendering) {
            // unit is an offset from GL_TEXTURE0; the sampler uniform receives the unit index, not
            // the texture id.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20Utils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(texTarget, tex);
            GLES20Utils.checkGlError("glBindTexture");
            // The location is looked up by name on every call. An unknown name yields -1, and GL
            // ignores a uniform write to -1.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, hName), unit);
        }
    }

    /**
     * Set float value of effect to GL shader.
     * @param hName The name of value.
     * @param value The value of effect.
     */
    public void setHostValue(String hName, float value) {
        // There is no mIsRendering check, yet glUniform writes to the program currently in use, so
        // call this after beginScene.
        if (mProgram != 0 && hName != null && hName != "") {
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, hName), value);
        }
    }

    /**
     * Set float array value of effect to GL shader.
     * @param hName The name of value.
     * @param values The values of effect.
     */
    public void setHostValue(String hName, float[] values) {
        if (mProgram != 0 && hName != null && hName != "") {
            // The count is values.length, so a null array throws here.
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(mProgram, hName),
                    values.length, values, 0);
        }
    }

    /**
     * set model-view-projection matrix.
     * @param matrix model-view-projection matrix.
     */
    public void setMVPMatrix(float[] matrix) {
        if (matrix != null) {
            // Copies exactly 16 floats into the internal array; a shorter array throws, and the
            // caller's array is not kept.
            System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
        }
    }

    /**
     * set texture matrix.
     * @param matrix texture matrix.
     */
    public void setTexMatrix(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, texMatrix, 0, texMatrix.length);
        }
    }

    /**
     * begin program to render graphics.
     * @return program begin succeeded, return true, else return false.
     */
    public boolean beginScene() {
        if (mProgram != 0) {
            GLES20.glUseProgram(mProgram);
            GLES20Utils.checkGlError("glUseProgram");
            mIsRendering = true;
        }

        // Returns false only when there is no program; a repeated call while already rendering
        // still returns true.
        return mIsRendering;
    }

    /**
     * end program to render graphics.
     */
    public void endScene() {
        // Falls back to the full-screen quad and default texture coordinates when none were set.
        if (mIsRendering) {
            if (mPosVertices == null) {
                mPosVertices = createVerticesBuffer(POS_VERTICES, 4);
            }

            if (mTexVertices == null) {
                mTexVertices = createVerticesBuffer(TEX_VERTICES, 4);
            }

            // draw rectangle
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false,
                    0, mTexVertices);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);
            GLES20.glVertexAttribPointer(mPosCoordHandle, 2, GLES20.GL_FLOAT, false,
                    0, mPosVertices);
            GLES20.glEnableVertexAttribArray(mPosCoordHandle);
            GLES20Utils.checkGlError("vertex attribute setup");

            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);

            // Four vertices as a triangle strip give two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20Utils.checkGlError("glDrawArrays");

            // Cleared so the next draw needs another beginScene.
            mIsRendering = false;
        }
    }

    /**
     * release resources of shader program.
     */
    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            GLES20Utils.checkGlError("glDeleteProgram");
            // Zeroed so a second release is a no-op and later calls skip GL work.
            mProgram = 0;
        }
    }

    /**
     * Loads a shader
     *
     * @param type       Vertex or Fragment
     * @param shaderCode Shader source code
     * @return shader handle
     */
    protected static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        // A 0 handle means creation failed; it is returned as-is without compiling.
        if (shader != GLES20.GL_FALSE) {
            // Pass in the shader source.
            GLES20.glShaderSource(shader, shaderCode);
            // Compile the shader.
            GLES20.glCompileShader(shader);
            // Get the compilation status.
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            // If the compilation faile delete the shader and throw error
            if (compiled[0] == 0) {
                String infoLog = GLES20.glGetShaderInfoLog(shader);
                // Deleted before throwing so the failed shader object does not linger.
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("Could not compile shader " + type + ":" + infoLog);
            }
        }

        return shader;
    }

    /**
     * Creates a program from the specified shaders
     *
     * @param vertexSrc   Vertex shader code
     * @param fragmentSrc Fragment shader code
     * @return program handle
     */
    protected static int createProgram(String vertexSrc, String fragmentSrc) {
        int vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
        int fragmentShaderHandle;
        try {
            fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShaderHandle);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        if (program != GLES20.GL_FALSE) {
            // add the vertex shader to program
            GLES20.glAttachShader(program, vertexShaderHandle);
            GLES20Utils.checkGlError("glAttachShader vertexShaderHandle");

            // add the fragment shader to program
            GLES20.glAttachShader(program, fragmentShaderHandle);
            GLES20Utils.checkGlError("glAttachShader fragmentShaderHandle");

            // creates OpenGL ES program executables
            GLES20.glLinkProgram(program);
            // Get the link status
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // If the link failed, delete the program
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String infoLog = GLES20.glGetProgramInfoLog(program);
                // Deleted before throwing, together with the attached shaders.
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShaderHandle);
                GLES20.glDeleteShader(fragmentShaderHandle);
                throw new RuntimeException("Could not link program: " + infoLog);
            }
        }

        // Shaders are flagged for deletion; attached ones are freed together with the program.
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        return program;
    }

    /**
     * Convert a float array value to FloatBuffer.
     * @param vertices float array value.
     * @param multiplyBy bytes per array element.
     * @return the FloatBuffer object of vertices.
     */
    protected static FloatBuffer createVerticesBuffer(float[] vertices, int multiplyBy) {
        // multiplyBy is bytes per element (4 for float). Native byte order is what GL expects when
        // reading client memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * multiplyBy)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 so GL reads from the first vertex.
        buffer.put(vertices).position(0);
        return buffer;
    }
}
