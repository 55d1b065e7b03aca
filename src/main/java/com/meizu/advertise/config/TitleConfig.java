/*
 * Extends the label settings with line limit and unit setters, neither of which takes a valid
 * flag, and forwards them by reflection to the target.
 */
package com.meizu.advertise.config;

import com.meizu.advertise.api.AdManager;
import com.meizu.reflect.Reflect;

public interface TitleConfig extends LabelConfig {

    public void setMaxLines(int maxLines);

    public void setUnit(int unit);

    /**
     * Through the inherited proxies, one target receives calls resolved against three classes: the
     * base, label and title config.
     */
    static class Proxy extends LabelConfig.Proxy implements TitleConfig {

        public Proxy(Object target) {
            super(target);
        }

        @Override
        public void setMaxLines(int maxLines) {
            try {
                if (target != null) {
                    // The lookup happens on every call; a null target skips both the lookup and
                    // the call.
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.TitleConfig").method("setMaxLines", int.class).invoke(target, maxLines);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void setUnit(int unit) {
            try {
                if (target != null) {
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.TitleConfig").method("setUnit", int.class).invoke(target, unit);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }
}
