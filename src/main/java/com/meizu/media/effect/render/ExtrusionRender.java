/*
 * Warps the image outward from a center by scaling each fragment's offset from it by a power of
 * its squared distance. setParameters stores the strength and a clamped center, and resets zoom.
 * updateParameters turns a zero zoom into the frame's short-to-long side ratio, then uploads the
 * uniforms. Both shader builders emit the same warp.
 */
package com.meizu.media.effect.render;

import android.text.TextUtils;

import com.meizu.media.effect.gles.GLShaderProgram;
import com.meizu.media.effect.gles.GLTexture;

public class ExtrusionRender extends BaseRender{

    private float strength;
    private float zoom;
    private float centerX;
    private float centerY;

    public ExtrusionRender() {
        strength = 0.2f;
        // zoom multiplies the warp factor; 0 means it must be derived from the output size on the
        // next draw.
        zoom = 1.0f;
        centerX = 0.5f;
        centerY = 0.5f;
    }

    @Override
    public void setParameters(String key, Object value) {
        super.setParameters(key, value);

        if(TextUtils.equals(key,"strength")) {
            strength = (float) value;
            // A negative strength asks for a zoom derived from the aspect ratio; zero or a
            // positive strength keeps zoom at 1.
            zoom = (strength < 0) ? 0 : 1.0f;
        } else if(TextUtils.equals(key,"center_x")) {
            float temp = (float) value;
            centerX = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
        } else if(TextUtils.equals(key,"center_y")) {
            float temp = (float) value;
            centerY = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
        }
    }

    @Override
    protected void updateParameters(GLShaderProgram shaderProgram, GLTexture texture, int x, int y, int width, int height) {

        shaderProgram.setHostValue("strength",strength);
        // Runs only while zoom is 0 and the size is non-empty, and the result is kept until
        // strength is set again. Example: 1080 × 1920 gives 0.5625, while 1920 × 1080 gives 1.78,
        // which is flipped to 0.5625, so zoom never exceeds 1.
        if(zoom == 0 && width * height != 0) {
            zoom = (float) width / height;
            if(zoom > 1.0f) {
                zoom = (float) height / width;
            }
        }

        shaderProgram.setHostValue("zoom",zoom);

        shaderProgram.setHostValue("center_x",centerX);
        shaderProgram.setHostValue("center_y",centerY);
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder shader = new StringBuilder();

        shader.append("precision mediump float;\n");
        shader.append("uniform sampler2D tex_sampler;\n");
        shader.append("uniform float strength;\n");
        shader.append("uniform float zoom;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  float dx = v_texcoord.x - center_x;\n");
        shader.append("  float dy = v_texcoord.y - center_y;\n");
        shader.append("  float dist = dx * dx + dy * dy;\n");
        // Example with strength 0.2 and zoom 1: a fragment at dx 0.5, dy 0 has dist 0.25 and
        // factor ≈ 0.76, so it samples x ≈ 0.88 instead of 1.0. Strength 0 with zoom 1 leaves the
        // image unchanged.
        shader.append("  float factor = pow(dist, strength) * zoom;\n");
        shader.append("  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n");
        shader.append("  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");
        return shader.toString();
    }

    @Override
    protected String getFragmentShaderOES() {
        StringBuilder shader = new StringBuilder();

        // Same warp as getFragmentShader, sampled through samplerExternalOES.
        shader.append("#extension GL_OES_EGL_image_external : require\n");
        shader.append("precision mediump float;\n");
        shader.append("uniform samplerExternalOES tex_sampler;\n");
        shader.append("uniform float strength;\n");
        shader.append("uniform float zoom;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  float dx = v_texcoord.x - center_x;\n");
        shader.append("  float dy = v_texcoord.y - center_y;\n");
        shader.append("  float dist = dx * dx + dy * dy;\n");
        shader.append("  float factor = pow(dist, strength) * zoom;\n");
        shader.append("  vec2 v_texcoord2 = vec2(dx * factor + center_x, dy * factor + center_y);\n");
        shader.append("  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");
        return shader.toString();
    }
}
