/*
 * Adds corner radius and default drawable setters to the base view settings, with a Proxy that
 * forwards them by reflection in the same way as the base Proxy.
 */
package com.meizu.advertise.config;

import android.graphics.drawable.Drawable;

import com.meizu.advertise.api.AdManager;
import com.meizu.reflect.Reflect;

public interface ImageConfig extends BaseViewConfig {

    /**
     * 圆角半径
     *
     * @param radius 圆角半径
     */
    public void setRadius(float radius);

    /**
     * 默认Drawable
     *
     * @param valid    是否有效
     * @param drawable Drawable
     */
    public void setDefaultDrawable(boolean valid, Drawable drawable);

    /**
     * Inherited setters resolve against the base config class and the two added ones against the
     * image config class, all on the same target.
     */
    static class Proxy extends BaseViewConfig.Proxy implements ImageConfig {


        public Proxy(Object target) {
            super(target);
        }

        @Override
        public void setRadius(float radius) {
            try {
                if (target != null) {
                    // Unlike the other setters, setRadius takes no valid flag, so the radius is
                    // always passed as given.
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.ImageConfig").method("setRadius", float.class).invoke(target, radius);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void setDefaultDrawable(boolean valid, Drawable drawable) {
            try {
                if (target != null) {
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.ImageConfig").method("setDefaultDrawable", boolean.class, Drawable.class).invoke(target, valid, drawable);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

}
