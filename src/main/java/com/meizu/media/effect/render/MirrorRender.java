/*
 * Mirrors the image across a vertical or a horizontal line by reflecting texture coordinates that
 * lie past the line back over it. Only one axis is active at a time: setting one center parks the
 * other at 1, and no coordinate in [0, 1] exceeds 1. updateParameters uploads both centers on
 * every draw.
 */
package com.meizu.media.effect.render;

import android.text.TextUtils;

import com.meizu.media.effect.gles.GLShaderProgram;
import com.meizu.media.effect.gles.GLTexture;

public class MirrorRender extends BaseRender{

    private float centerX;
    private float centerY;

    public MirrorRender() {
        // By default only y is reflected, above 0.5; x never exceeds 1.
        centerX = 1.0f;
        centerY = 0.5f;
    }

    @Override
    public void setParameters(String key, Object value) {
        super.setParameters(key, value);

        if(TextUtils.equals(key,"center_x")) {
            float temp = (float) value;
            centerX = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
            // Parks the y line at 1 so that only the x reflection applies.
            centerY = 1.0f;
        } else if(TextUtils.equals(key,"center_y")) {
            float temp = (float) value;
            centerY = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
            // Parks the x line at 1 so that only the y reflection applies.
            centerX = 1.0f;
        }
    }

    @Override
    protected void updateParameters(GLShaderProgram shaderProgram, GLTexture texture, int x, int y, int width, int height) {
        shaderProgram.setHostValue("center_x",centerX);
        shaderProgram.setHostValue("center_y",centerY);
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder shader = new StringBuilder();

        shader.append("precision mediump float;\n");
        shader.append("uniform sampler2D tex_sampler;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  vec2 v_texcoord2 = v_texcoord;\n");
        shader.append("  if(v_texcoord2.x > center_x) {\n");
        // Reflects x about center_x: with center_x 0.5, x 0.8 samples 0.2. With center_x 0.3, x
        // 1.0 maps to -0.4, outside [0, 1], so the color depends on the texture's wrap mode.
        shader.append("    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n");
        shader.append("  }\n");

        shader.append("  if(v_texcoord2.y > center_y) {\n");
        shader.append("    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n");
        shader.append("  }\n");

        shader.append("  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");
        return shader.toString();
    }

    @Override
    protected String getFragmentShaderOES() {
        StringBuilder shader = new StringBuilder();

        // Same reflection as getFragmentShader, sampled through samplerExternalOES.
        shader.append("#extension GL_OES_EGL_image_external : require\n");
        shader.append("precision mediump float;\n");
        shader.append("uniform samplerExternalOES tex_sampler;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  vec2 v_texcoord2 = v_texcoord;\n");
        shader.append("  if(v_texcoord2.x > center_x) {\n");
        shader.append("    v_texcoord2.x = 2.0 * center_x - v_texcoord2.x;\n");
        shader.append("  }\n");

        shader.append("  if(v_texcoord2.y > center_y) {\n");
        shader.append("    v_texcoord2.y = 2.0 * center_y - v_texcoord2.y;\n");
        shader.append("  }\n");

        shader.append("  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");

        return shader.toString();
    }
}
