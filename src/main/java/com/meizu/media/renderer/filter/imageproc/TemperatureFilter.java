/*
 * Recolours a texture as a false-colour heat map of its brightness and draws it into a viewport
 * rectangle. Each pixel's luma is mapped onto a continuous ramp running blue, cyan, green, yellow,
 * red. One program exists for GL_TEXTURE_2D and one for external OES textures. render() selects
 * between them by the texture's target and draws with the vertex array stored by setParameters.
 * init() must precede render(), and release() frees both programs so that init() can rebuild them.
 */
package com.meizu.media.renderer.filter.imageproc;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.meizu.media.renderer.filter.Filter;
import com.meizu.media.renderer.gles.GLShaderProgram;
import com.meizu.media.renderer.gles.GLTexture;

public class TemperatureFilter implements Filter {

    private GLShaderProgram texture2DProgram = null;
    private GLShaderProgram externalOesProgram = null;

    private float[] texVertices;

    /**
     * Remaps s and t independently through utexMatrix: each coordinate keeps only its own scale
     * plus the translation, and rotation terms are ignored.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "uniform mat4 utexMatrix;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * a_position;\n" +
            "  vec4 sPlane = vec4(a_texcoord.s, 0.0, 0.0, 1.0);\n" +
            "  vec4 tPlane = vec4(0.0, a_texcoord.t, 0.0, 1.0);\n" +
            "  v_texcoord.s = (utexMatrix * sPlane).s;\n" +
            "  v_texcoord.t = (utexMatrix * tPlane).t;\n" +
            "}\n";

    /**
     * Luma uses the Rec. 601 weights. Its range is cut into four quarter bands, each a parabola in
     * f that runs from 0 to 1 or from 1 to 0, so the bands meet without jumps: y = 0 gives blue,
     * 0.25 cyan, 0.5 green, 0.75 yellow and 1.0 red. For example, y = 0.6 falls in the third band
     * with f = 16 * 0.01 = 0.16, giving (0.16, 1, 0). A mid grey of exactly 0.5 fails y > 0.5 and
     * lands in the cyan-green band with f = 0, pure green. Alpha is always forced to 1.
     */
    private static final String TEMPERATURE_2D_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float y = color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
            "  float f = 16.0 * (y - 0.5) * (y - 0.5);\n" +
            "  if (y > 0.75) {\n" +
            "    f = -16.0 * (y - 0.75) * (y - 0.75) + 1.0;\n" +
            "    gl_FragColor = vec4(1.0, f, 0.0, 1.0);\n" +
            "  } else if (y > 0.5) {\n" +
            "    gl_FragColor = vec4(f, 1.0, 0.0, 1.0);\n" +
            "  } else if (y > 0.25) {\n" +
            "    gl_FragColor = vec4(0.0 , 1.0, f, 1.0);\n" +
            "  } else {\n" +
            "    f = -16.0 * (y - 0.25) * (y - 0.25) + 1.0;\n" +
            "    gl_FragColor = vec4(0.0, f, 1.0, 1.0);\n" +
            "  }\n" +
            "}\n";

    /**
     * Same ramp as the 2D shader, but it samples through samplerExternalOES, which needs the
     * GL_OES_EGL_image_external extension.
     */
    private static final String TEMPERATURE_OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(tex_sampler,v_texcoord);\n" +
            "  float y = color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
            "  float f = 16.0 * (y - 0.5) * (y - 0.5);\n" +
            "  if (y > 0.75) {\n" +
            "    f = -16.0 * (y - 0.75) * (y - 0.75) + 1.0;\n" +
            "    gl_FragColor = vec4(1.0, f, 0.0, 1.0);\n" +
            "  } else if (y > 0.5) {\n" +
            "    gl_FragColor = vec4(f, 1.0, 0.0, 1.0);\n" +
            "  } else if (y > 0.25) {\n" +
            "    gl_FragColor = vec4(0.0 , 1.0, f, 1.0);\n" +
            "  } else {\n" +
            "    f = -16.0 * (y - 0.25) * (y - 0.25) + 1.0;\n" +
            "    gl_FragColor = vec4(0.0, f, 1.0, 1.0);\n" +
            "  }\n" +
            "}\n";

    @Override
    public void init() {
        // When at least one program is missing, both are built; otherwise the call reuses the
        // existing pair.
        if (texture2DProgram == null || externalOesProgram == null) {
            texture2DProgram = new GLShaderProgram(VERTEX_SHADER,
                    TEMPERATURE_2D_FRAGMENT_SHADER);
            externalOesProgram = new GLShaderProgram(VERTEX_SHADER,
                    TEMPERATURE_OES_FRAGMENT_SHADER);
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setParameters(String key, Object value) {
        // Only "tex_vertices" is recognised, and other keys are ignored. A value that is not a
        // float[] throws ClassCastException.
        if (TextUtils.equals(key, "tex_vertices")) {
            texVertices = (float[]) value;
        }
    }

    @Override
    public void render(GLTexture texture, int l, int t, int r, int b) {
        // An unsupported target, or programs not yet built, returns without drawing. The sampler
        // is bound on unit 0 under the uniform name the fragment shaders declare.
        GLShaderProgram shaderProgram = texture != null
                ? selectShaderProgramByTarget(texture.getTextureTarget()) : null;
        if (texture == null || shaderProgram == null)
            return;
        prepare();
        if (shaderProgram.beginScene()) {
            shaderProgram.setViewport(l, t, r, b);
            shaderProgram.setRenderTarget("tex_sampler", 0,
                    texture.getTextureID(), texture.getTextureTarget());
            shaderProgram.setTexVertices(texVertices);
            shaderProgram.endScene();
        }
    }

    @Override
    public void release() {
        if (texture2DProgram != null) {
            texture2DProgram.release();
            texture2DProgram = null;
        }

        if (externalOesProgram != null) {
            externalOesProgram.release();
            externalOesProgram = null;
        }
    }

    protected GLShaderProgram selectShaderProgramByTarget(int targetId) {
        GLShaderProgram shaderProgram = null;

        switch (targetId) {
            case GLES20.GL_TEXTURE_2D:
                shaderProgram = texture2DProgram;
                break;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                shaderProgram = externalOesProgram;
                break;
        }

        return shaderProgram;
    }
}
