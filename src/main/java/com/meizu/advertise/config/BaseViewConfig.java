/*
 * Styling setters whose first argument says whether the value applies, plus a Proxy that forwards
 * each call by reflection to a target object. Each call uses the same-named method of a class
 * looked up by name through AdManager's class loader. A null target turns every call into a no-op,
 * and any lookup or invocation failure goes to AdManager.handleException.
 */
package com.meizu.advertise.config;

import android.graphics.drawable.Drawable;

import com.meizu.advertise.api.AdManager;
import com.meizu.reflect.Reflect;

public interface BaseViewConfig {

    /**
     * 透明度
     *
     * @param valid 是否有效
     * @param alpha 透明度
     */
    public void setAlpha(boolean valid, float alpha);

    /**
     * 背景颜色
     *
     * @param valid 是否有效
     * @param color 颜色
     */
    public void setBackgroundColor(boolean valid, int color);

    /**
     * 背景Drawable
     *
     * @param valid    是否有效
     * @param drawable Drawable
     */
    public void setBackgroundDrawable(boolean valid, Drawable drawable);

    static class Proxy implements BaseViewConfig {

        /**
         * Package-private so the subclass proxies forward to the same object.
         */
        Object target;

        public Proxy(Object target) {
            this.target = target;
        }

        @Override
        public void setAlpha(boolean valid, float alpha) {
            try {
                if (target != null) {
                    // The class and method are looked up again on every call, matched by primitive
                    // parameter types; the boxed arguments are unboxed by reflection.
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.BaseViewConfig").method("setAlpha", boolean.class, float.class).invoke(target, valid, alpha);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void setBackgroundColor(boolean valid, int color) {
            try {
                if (target != null) {
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.BaseViewConfig").method("setBackgroundColor", boolean.class, int.class).invoke(target, valid, color);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public void setBackgroundDrawable(boolean valid, Drawable drawable) {
            try {
                if (target != null) {
                    // A null drawable is passed through as it is; only a null target skips the
                    // call.
                    Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.config.BaseViewConfig").method("setBackgroundDrawable", boolean.class, Drawable.class).invoke(target, valid, drawable);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

}
