/*
 * Holds one OpenGL ES framebuffer name for the object's lifetime and binds it with a texture as
 * the render target. The framebuffer is created in the constructor and freed by recycle. Every
 * call here needs a current GL context on the calling thread.
 */
package com.meizu.imageproc.effects.gles;

import android.opengl.GLES20;

public class GLFramebuffer {
    /**
     * A value of 0 means no framebuffer, either before creation succeeds or after recycle.
     */
    private int framebufferId;

    public GLFramebuffer() {
        this.framebufferId = createFramebuffer();
    }

    public static void setFramebuffer(GLFramebuffer framebuffer, GLTexture texture) {
        // A null or zero-id argument binds name 0, which in OpenGL ES restores the default
        // framebuffer.
        if (framebuffer == null || texture == null || framebuffer.framebufferId == 0 || texture.getTextureID() == 0) {
            GLES20.glBindFramebuffer(36160, 0);
            GLES20Utils.checkGlError("glBindFramebuffer");
            return;
        }
        GLES20.glBindFramebuffer(36160, framebuffer.framebufferId);
        GLES20Utils.checkGlError("glBindFramebuffer");
        // Attaches mip level 0 of the texture. The attachment is renewed on every call, so one
        // framebuffer can be retargeted to different textures.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, texture.getTextureID(), 0);
        GLES20Utils.checkGlError("glFramebufferTexture2D");
        // Any status other than the expected one throws, and the framebuffer is left bound.
        if (GLES20.glCheckFramebufferStatus(36160) != 36053) {
            throw new RuntimeException("Failed to initialize framebuffer object");
        }
    }

    /**
     * Zeroing the id makes repeated calls harmless, and later setFramebuffer calls then fall back
     * to the default framebuffer.
     */
    public void recycle() {
        if (this.framebufferId != 0) {
            deleteFramebuffer(this.framebufferId);
            this.framebufferId = 0;
        }
    }

    protected static int createFramebuffer() {
        int[] ret = new int[1];
        GLES20.glGenFramebuffers(1, ret, 0);
        GLES20Utils.checkGlError("glGenFramebuffers");
        return ret[0];
    }

    protected static void deleteFramebuffer(int framebuffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        GLES20Utils.checkGlError("glDeleteFramebuffer");
    }
}
