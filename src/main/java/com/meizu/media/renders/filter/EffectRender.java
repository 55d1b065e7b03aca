/*
 * Base for fragment-shader filters on top of PixelsRender. It owns the texture-coordinate buffer
 * fed to the shader's texture attribute, and offers helpers that set float uniforms and bind extra
 * textures on the current program. Subclasses call super.setParameters and super.initShader so
 * these base steps still run.
 */
package com.meizu.media.renders.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.common.renderer.effect.RenderInfo;
import com.meizu.common.renderer.effect.render.PixelsRender;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class EffectRender extends PixelsRender {

    protected float mTexVertices[];
    private FloatBuffer texVertexBuffer;
    private static final float defaultTexVertices[] = {
            // Mapping coordinates for the vertices
            0.0f, 0.0f,     // bottom left     (V1)
            1.0f, 0.0f,     // bottom right    (V2)
            0.0f, 1.0f,     // top left        (V3)
            1.0f, 1.0f,     // top right       (V4)
    };
    protected Context mContext;

    public EffectRender(Context context, GLCanvas canvas, String key) {
        super(canvas);
        mKey = key;
        // length * 4 * 8 / 8 is four bytes per float, so 8 values give a 32-byte buffer. The
        // position is reset to 0 so GL reads from the first value.
        texVertexBuffer = allocateByteBuffer(defaultTexVertices.length * 4 * 8 / 8).asFloatBuffer();
        texVertexBuffer.put(defaultTexVertices);
        ((Buffer) texVertexBuffer).position(0);
    }

    public void setParameters(String key, Object value) {
        // Replaces the default coordinates with the given float[], two values per vertex, and
        // builds a fresh buffer each time.
        if(TextUtils.equals(key, "tex_vertices")) {
            mTexVertices = (float[])value;
            texVertexBuffer = allocateByteBuffer(mTexVertices.length * 4 * 8 / 8).asFloatBuffer();
            texVertexBuffer.put(mTexVertices);
            ((Buffer) texVertexBuffer).position(0);
        }
    }

    @Override
    protected void initShader(RenderInfo info) {
        super.initShader(info);
        // Two floats per vertex with an 8-byte stride, matching the buffer layout.
        GLES20.glVertexAttribPointer(mAttributeTexCoorH, 2, GLES20.GL_FLOAT, false, 2 * 4, texVertexBuffer);
    }

    public void release() {

    }

    public void setHostValue(String key, float value){
        // Skipped until a program exists; the uniform location is looked up on every call.
        if((mProgram != 0) && (key != null) && (key != "")) {
            int handle = GLES20.glGetUniformLocation(mProgram, key);
            GLES20.glUniform1f(handle, value);
        }
    }
    public void setHostValue(String key, float[] value){
        if((mProgram != 0) && (key != null) && (key != "")) {
            int handle = GLES20.glGetUniformLocation(mProgram, key);
            GLES20.glUniform1fv(handle, value.length, value, 0);
        }
    }
    /**
     * Binds the texture to unit GL_TEXTURE0 + location and points the sampler uniform at that unit
     * index, for example location 1 for the colour table.
     */
    public void setRenderTarget(String samplerName, int location, int id, int textureType){
        if(mProgram != 0){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + location);
            GLES20Utils.checkGlError("glActiveTexture");
            GLES20.glBindTexture(textureType, id);
            GLES20Utils.checkGlError("glBindTexture");
            int lutLoc = GLES20.glGetUniformLocation(mProgram, samplerName);
            GLES20.glUniform1i(lutLoc, location);
        }
    }

    public Context getContext() {
        return mContext;
    }
}
