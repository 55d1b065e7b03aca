/*
 * Recolours the image as a false-colour map of brightness and takes no parameters of its own.
 */
package com.meizu.media.renders.filter;

import android.content.Context;

import com.meizu.common.renderer.effect.GLCanvas;

public class TemperatureEffectRender extends EffectRender {


    public TemperatureEffectRender(Context context, GLCanvas glCanvas, String type) {
        super(context, glCanvas, type);
        mKey = type;
    }

    /**
     * Computes luma with the 0.299, 0.587 and 0.114 weights and maps it through four quarter
     * bands: 0 gives blue, 0.25 cyan, 0.5 green, 0.75 yellow and 1 red. Quadratic ramps meet at
     * each band edge; for example, y 0.625 gives f 0.25 and the colour (0.25, 1, 0). Alpha is
     * always 1.
     */
    @Override
    public String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "varying vec2 vTexCoord;\n" +
                                "void main() {\n" +
                                "  vec4 color = texture2D(sTexture,vTexCoord);\n" +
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
    }

}
