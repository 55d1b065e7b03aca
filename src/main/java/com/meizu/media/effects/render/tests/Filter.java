/*
 * Base filter whose render and release do nothing; subclasses override both.
 */
package com.meizu.media.effects.render.tests;

public class Filter {

    public void render(GLTexture tex, float[] texMat, int x, int y, int width, int height) {
        // Do nothing.
    }

    public void release() {
        // Do nothing.
    }
}
