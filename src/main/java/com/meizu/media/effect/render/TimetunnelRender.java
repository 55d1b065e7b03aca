/*
 * Pulls texture coordinates that lie outside a circle centred at (0.5, 0.5) onto that circle's
 * edge. The inside is drawn unchanged, and the edge pixels stretch outward into radial streaks.
 * setParameters stores the squared radius, and updateParameters uploads it as the radius uniform,
 * which both shader variants compare against the squared distance.
 */
package com.meizu.media.effect.render;

import android.text.TextUtils;

import com.meizu.media.effect.gles.GLShaderProgram;
import com.meizu.media.effect.gles.GLTexture;

public class TimetunnelRender extends BaseRender {
    /**
     * Holds the squared radius, not the radius itself; the default 0.2 corresponds to a radius of
     * about 0.447 in texture units.
     */
    private float radiusSquared = 0.2f;

    @Override
    public void setParameters(String param, Object value) {
        // The superclass handling runs first. Only the radius key is interpreted here, and its
        // value must be a non-null Float, or the cast or unboxing throws.
        super.setParameters(param, value);
        if (TextUtils.equals(param, "radius")) {
            float radius = (Float) value;
            radiusSquared = radius * radius;
        }
    }

    @Override
    protected void updateParameters(GLShaderProgram program, GLTexture texture, int width, int height, int rotDegree, int type) {
        // The uniform named radius receives the squared value because the shader compares it with
        // dx*dx + dy*dy, which avoids a square root for pixels inside the circle.
        program.setHostValue("radius", radiusSquared);
    }

    @Override
    protected String getFragmentShader() {
        // sqrt(radius / dist) rescales the offset to the circle's edge along the same direction.
        // With radius 0.2 (0.04 squared), a texel at (0.9, 0.5) has dist 0.16 and factor 0.5, so
        // it samples (0.7, 0.5).
        return "precision mediump float;\n" +
                "uniform sampler2D tex_sampler;\n" +
                "uniform float radius;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  vec2 v_texcoord2 = v_texcoord;\n" +
                "  float dx = v_texcoord.x - 0.5;\n" +
                "  float dy = v_texcoord.y - 0.5;\n" +
                "  float dist = dx * dx + dy * dy;\n" +
                "  if(dist > radius) {\n" +
                "    float factor = sqrt(radius / dist);\n" +
                "    v_texcoord2.x = factor * dx + 0.5;\n" +
                "    v_texcoord2.y = factor * dy + 0.5;\n" +
                "  }\n" +
                "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                "}\n";
    }

    @Override
    protected String getFragmentShaderOES() {
        // Identical to getFragmentShader except that it samples an external OES texture.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES tex_sampler;\n" +
                "uniform float radius;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                "  vec2 v_texcoord2 = v_texcoord;\n" +
                "  float dx = v_texcoord.x - 0.5;\n" +
                "  float dy = v_texcoord.y - 0.5;\n" +
                "  float dist = dx * dx + dy * dy;\n" +
                "  if(dist > radius) {\n" +
                "    float factor = sqrt(radius / dist);\n" +
                "    v_texcoord2.x = factor * dx + 0.5;\n" +
                "    v_texcoord2.y = factor * dy + 0.5;\n" +
                "  }\n" +
                "  gl_FragColor = texture2D(tex_sampler,v_texcoord2);\n" +
                "}\n";
    }

}
