/*
 * Twists the image inside a circle around a chosen center, turning most at the center and not at
 * all at the circle's edge. setParameters stores the radius, the strength and a center clamped to
 * [0, 1]. updateParameters uploads all four as shader uniforms on every draw. Both shader builders
 * emit the same swirl for regular and external frame textures.
 */
package com.meizu.media.effect.render;

import android.text.TextUtils;

import com.meizu.media.effect.gles.GLShaderProgram;
import com.meizu.media.effect.gles.GLTexture;

public class DistortedRender extends BaseRender{

    /**
     * Radius in texture coordinates; distances are measured in raw texture units on both axes.
     */
    private float radius;
    /**
     * Largest rotation in radians, reached at the center; the default is 4.0.
     */
    private float strength;
    private float centerX;
    private float centerY;

    public DistortedRender() {
        radius = 0.2f;
        strength = 4.0f;
        centerX = 0.5f;
        centerY = 0.5f;
    }

    @Override
    public void setParameters(String key, Object value) {
        super.setParameters(key, value);
        if(TextUtils.equals(key,"radius")) {
            float temp = (float) value;
            // radius is stored as given, so 0.5 reaches the shader as 0.5, like the constructor
            // default 0.2.
            radius = temp;
        } else if(TextUtils.equals(key,"strength")) {
            strength = (float) value;
        } else if(TextUtils.equals(key,"center_x")) {
            float temp = (float) value;
            // Clamps the center to [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
            centerX = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
        } else if(TextUtils.equals(key,"center_y")) {
            float temp = (float) value;
            centerY = (temp < 0) ? 0 : ((temp > 1) ? 1 : temp);
        }
    }

    @Override
    protected void updateParameters(GLShaderProgram shaderProgram, GLTexture texture, int x, int y, int width, int height) {
        // The uniforms are set on every draw, so a parameter change shows on the next frame.
        shaderProgram.setHostValue("radius",radius);
        shaderProgram.setHostValue("strength",strength);
        shaderProgram.setHostValue("center_x",centerX);
        shaderProgram.setHostValue("center_y",centerY);
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder shader = new StringBuilder();

        shader.append("precision mediump float;\n");
        shader.append("uniform sampler2D tex_sampler;\n");
        shader.append("uniform float radius;\n");
        shader.append("uniform float strength;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  vec2 v_texcoord2 = v_texcoord;\n");
        shader.append("  float dx = v_texcoord.x - center_x;\n");
        shader.append("  float dy = v_texcoord.y - center_y;\n");
        shader.append("  float dist = sqrt(dx * dx + dy * dy);\n");
        // Only fragments strictly inside the radius move. With a radius of 0 or less no fragment
        // qualifies, so the division below never sees a zero radius and the image passes through
        // unchanged.
        shader.append("  if(dist < radius) {\n");
        shader.append("    float angle = (radius - dist) / radius;\n");
        // The angle falls off with the square of the normalized gap: with radius 0.2, strength 4
        // and dist 0.1, angle = 4 × 0.5² = 1.0 radian. It is 4 at the center and 0 at the edge.
        shader.append("    angle = strength * angle * angle;\n");
        shader.append("    float fsin = sin(angle);\n");
        shader.append("    float fcos = cos(angle);\n");
        // Rotates the offset (dx, dy) by angle and adds the center back to get the sampling
        // position.
        shader.append("    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n");
        shader.append("  }\n");
        shader.append("   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");
        return shader.toString();
    }

    @Override
    protected String getFragmentShaderOES() {
        StringBuilder shader = new StringBuilder();

        // Same swirl as getFragmentShader, sampled through samplerExternalOES.
        shader.append("#extension GL_OES_EGL_image_external : require\n");
        shader.append("precision mediump float;\n");
        shader.append("uniform samplerExternalOES tex_sampler;\n");
        shader.append("uniform float radius;\n");
        shader.append("uniform float strength;\n");
        shader.append("uniform float center_x;\n");
        shader.append("uniform float center_y;\n");
        shader.append("varying vec2 v_texcoord;\n");
        shader.append("void main() {\n");
        shader.append("  vec2 v_texcoord2 = v_texcoord;\n");
        shader.append("   float dx = v_texcoord.x - center_x;\n");
        shader.append("  float dy = v_texcoord.y - center_y;\n");
        shader.append("  float dist = sqrt(dx * dx + dy * dy);\n");
        shader.append("  if(dist < radius) {\n");
        shader.append("    float angle = (radius - dist) / radius;\n");
        shader.append("    angle = strength * angle * angle;\n");
        shader.append("    float fsin = sin(angle);\n");
        shader.append("    float fcos = cos(angle);\n");
        shader.append("    v_texcoord2 = vec2(dx * fcos + dy * fsin + center_x, -dx * fsin + dy * fcos + center_y);\n");
        shader.append("  }\n");
        shader.append("   gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n");
        shader.append("}\n");

        return shader.toString();
    }
}
