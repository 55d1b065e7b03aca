/*
 * A mutable holder for one BasicTexture, which stays null until setTexture is called.
 */
package com.meizu.media.renders.filter;

import com.meizu.common.renderer.effect.texture.BasicTexture;

public class EffectRenderContext {
    private BasicTexture texture;

    public void setTexture(BasicTexture texture) {
        this.texture = texture;
    }

    public BasicTexture getTexture() {
        return texture;
    }

}
