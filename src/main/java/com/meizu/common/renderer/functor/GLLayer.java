package com.meizu.common.renderer.functor;

import android.graphics.Canvas;

import com.meizu.common.renderer.effect.texture.Texture;

/**
 * Content saved into a texture that DrawLayerFunctor reads through getLayer. A null texture means
 * nothing to draw.
 */
public interface GLLayer {

    // Draw source to a texture render buffer
    void saveLayer(Canvas canvas, int left, int top, int width, int height);
    void saveLayer(Canvas canvas);

    // Get the layer texture
    Texture getLayer();

}
