/*
 * Adds a text color setter to the base view settings, forwarded by reflection to the target like
 * the base setters.
 */
package com.meizu.advertise.config;

import com.meizu.advertise.api.AdManager;
import com.meizu.reflect.Reflect;

public interface LabelConfig extends BaseViewConfig {

    /**
     * 字体颜色
     *
     * @param valid 是否有效
     * @param color 颜色
     */
    public void setTextColor(boolean valid, int color);

    static class Proxy extends BaseViewConfig.Proxy implements LabelConfig {

        public Proxy(Object target) {
            super(target);
        }

        @Override
        public void setTextColor(boolean valid, int color) {
            try {
                if (target != null) {
                    // Skipped when the target is null; the color int and the valid flag are passed
                    // unchanged.
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.LabelConfig").method("setTextColor", boolean.class, int.class).invoke(target, valid, color);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

}
