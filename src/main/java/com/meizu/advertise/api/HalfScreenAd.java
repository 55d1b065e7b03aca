/*
 * Fronts a half-screen ad that lives in a separately loaded plugin. The constructor builds the
 * plugin object reflectively with a plugin context, and each public call invokes the same-named
 * plugin method on it. Every call sends exceptions to AdManager.handleException and falls back to
 * a default, so a failed creation leaves calls that do nothing. Show and dismiss events come back
 * through dynamic proxies that wrap one shared SimpleListener, which restyles the activity's
 * action bar, drawables and menu icons before notifying the caller. The styling setters only store
 * values there, and restyling happens only once onShowListener or onDismissListener has registered
 * a proxy.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.meizu.reflect.Reflect;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.appcompat.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HalfScreenAd {
    /**
     * Plugin-side ad object, typed Object because its class exists only in the plugin class
     * loader. It stays null if construction failed, and every forwarding method checks it first.
     */
    private Object pluginView;
    /**
     * The single bridge that both listener proxies wrap, which also stores the styling values. It
     * is set in the constructor and cleared only by release.
     */
    private SimpleListener listener;

    /**
     * A null activity is rejected up front because SimpleListener dereferences it on every show
     * and dismiss event. A failed plugin load, by contrast, still returns an instance.
     */
    public static HalfScreenAd create(AppCompatActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        return new HalfScreenAd(activity);
    }

    private HalfScreenAd(AppCompatActivity activity) {
        // Created before the plugin object, so the styling setters have somewhere to store values
        // even when the plugin cannot be loaded.
        listener = new SimpleListener(activity);
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            // The plugin object gets a plugin context derived from the activity rather than the
            // activity itself, and the lookup matches a constructor taking exactly one Context.
            Context context = AdManager.newPluginContext(activity);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                    .constructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            // Any failure here leaves pluginView null instead of throwing to the caller.
            AdManager.handleException(e);
        }
    }

    /**
     * Plugin methods are matched by exact parameter types, so each overload names its own
     * signature. The method is chainable and returns this even when nothing was forwarded.
     */
    public HalfScreenAd attach(ViewGroup container) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("attach", ViewGroup.class)
                        .invoke(pluginView, container);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public HalfScreenAd attach(ViewGroup container, int marginOfTab) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                // The lookup names int.class, so it targets a plugin overload declared with
                // primitive int parameters.
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("attach", ViewGroup.class, int.class)
                        .invoke(pluginView, container, marginOfTab);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public HalfScreenAd attach(ViewGroup container, int marginOfTab, int marginOfMenu) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("attach", ViewGroup.class, int.class, int.class)
                        .invoke(pluginView, container, marginOfTab, marginOfMenu);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public HalfScreenAd darkStatusBar(boolean isDark) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("darkStatusBar", boolean.class)
                        .invoke(pluginView, isDark);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public HalfScreenAd id(String id) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("id", String.class)
                        .invoke(pluginView, id);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public HalfScreenAd load() {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("load")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public void show() {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("show")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    public void show(boolean isVisible) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("show", boolean.class)
                        .invoke(pluginView, isVisible);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    /**
     * Returns false when there is no plugin object or the call fails. A null return from the
     * plugin fails the Boolean unboxing inside the try, so it also yields false.
     */
    public boolean dismiss() {
        boolean result = false;
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Boolean)Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("dismiss")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return result;
    }

    public boolean dismiss(boolean animation) {
        boolean result = false;
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Boolean)Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("dismiss", boolean.class)
                        .invoke(pluginView, animation);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return result;
    }

    /**
     * Defaults to true, the opposite of dismiss: with no plugin object, or on failure, the ad is
     * reported as already dismissed.
     */
    public boolean isDismissed() {
        boolean result = true;
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Boolean)Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("isDismissed")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return result;
    }

    public void onPause() {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("onPause")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    public void onResume() {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("onResume")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    public void release() {
        // Only this wrapper's reference is cleared. Proxies already handed to the plugin keep
        // their own handler reference to the same SimpleListener, so they can still reach it if
        // the plugin fires events.
        listener = null;
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("release")
                        .invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    /**
     * Each call builds a new proxy around the shared SimpleListener rather than the caller's
     * listener. Plugin show events therefore restyle first and then reach onShowListener. Passing
     * null still registers the proxy, and with it the restyling.
     */
    public HalfScreenAd onShowListener(OnShowListener onShowListener) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                // This is the plugin's own listener interface; the proxy must implement it for the
                // plugin method's parameter type to accept the proxy.
                Class delegateClass = Reflect.from(classLoader, OnShowListener.DELEGATE_CLASS_NAME).clazz();
                // Stored before the proxy is made. If a later step fails, the caller's listener is
                // still recorded, but nothing registered with the plugin will call it.
                listener.setOnShowListener(onShowListener);
                // The proxy is defined in the plugin class loader so that the plugin interface it
                // implements is visible there.
                Object object = Proxy.newProxyInstance(classLoader, new Class[] {delegateClass},
                        new OnShowListenerInvocationHandler(listener));
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("onShowListener", delegateClass)
                        .invoke(pluginView, object);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    /**
     * Same scheme as onShowListener: a fresh proxy over the shared SimpleListener, which restores
     * the styling before calling onDismissListener.
     */
    public HalfScreenAd onDismissListener(OnDismissListener onDismissListener) {
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Class delegateClass = Reflect.from(classLoader, OnDismissListener.DELEGATE_CLASS_NAME).clazz();
                listener.setOnDismissListener(onDismissListener);
                Object object = Proxy.newProxyInstance(classLoader, new Class[] {delegateClass},
                        new OnDismissListenerInvocationHandler(listener));
                Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("onDismissListener", delegateClass)
                        .invoke(pluginView, object);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    /**
     * Passes touch events to the plugin and returns the plugin's answer, or false when there is no
     * plugin object or the call fails.
     */
    public boolean onTouch(MotionEvent event) {
        boolean result = false;
        if (pluginView != null) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Boolean)Reflect.from(classLoader, "com.meizu.advertise.plugin.views.HalfScreenAd")
                        .method("onTouch", MotionEvent.class)
                        .invoke(pluginView, event);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return result;
    }

    /**
     * Only stored, and read only in onDismiss. A value of 0 counts as unset there, and the theme
     * color is used instead.
     */
    public HalfScreenAd titleTextColor(int titleTextColor) {
        listener.setTitleTextColor(titleTextColor);
        return this;
    }

    /**
     * Stored for onDismiss to put back on every tab. A non-null value is also what lets onShow
     * recolor the tabs at all.
     */
    public HalfScreenAd tabTextColor(ColorStateList tabTextColor) {
        listener.setTabTextColor(tabTextColor);
        return this;
    }

    /**
     * The drawable is tinted in place on show and its filter is cleared on dismiss, so the
     * caller's own instance changes. The next two setters work the same way.
     */
    public HalfScreenAd tabIndicatorDrawable(Drawable tabIndicatorDrawable) {
        listener.setTabIndicatorDrawable(tabIndicatorDrawable);
        return this;
    }

    public HalfScreenAd scrollTabCollapseDrawable(Drawable scrollTabCollapseDrawable) {
        listener.setScrollTabCollapseDrawable(scrollTabCollapseDrawable);
        return this;
    }

    public HalfScreenAd overflowIconDrawable(Drawable overflowIconDrawable) {
        listener.setOverflowIconDrawable(overflowIconDrawable);
        return this;
    }

    /**
     * On each show or dismiss event, the icons of every item present in the menu at that moment
     * are tinted or cleared. Items added later are covered on the next event.
     */
    public HalfScreenAd menu(Menu menu) {
        listener.setMenu(menu);
        return this;
    }

    public interface OnShowListener {
        /**
         * Name of the plugin interface that the show proxy implements; onShowListener resolves it
         * in the plugin class loader.
         */
        String DELEGATE_CLASS_NAME = "com.meizu.advertise.plugin.views.HalfScreenAd$OnShowListener";
        void onShow(Colors colors);
    }

    public interface OnDismissListener {
        String DELEGATE_CLASS_NAME = "com.meizu.advertise.plugin.views.HalfScreenAd$OnDismissListener";
        void onDismiss();
    }

    /**
     * Host view of the plugin's colors object. Each getter calls the same-named plugin method
     * reflectively and returns false, 0 or null if that call fails.
     */
    public static class Colors {
        String delegateClassName = "com.meizu.advertise.plugin.views.HalfScreenAd$Colors";
        private Object delegate;

        /**
         * Package-private: instances are created by OnShowListenerInvocationHandler around the
         * object the plugin passes to onShow.
         */
        Colors(Object delegate) {
            this.delegate = delegate;
        }

        public boolean isDark() {
            boolean result = false;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Boolean)Reflect.from(classLoader, delegateClassName)
                        .method("isDark")
                        .invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return result;
        }

        public int getTitleTextColor() {
            int result = 0;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (Integer)Reflect.from(classLoader, delegateClassName)
                        .method("getTitleTextColor")
                        .invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return result;
        }

        public ColorStateList getTabTextColorStateList() {
            ColorStateList result = null;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (ColorStateList)Reflect.from(classLoader, delegateClassName)
                        .method("getTabTextColorStateList")
                        .invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return result;
        }

        public ColorFilter getIconColorFilter() {
            ColorFilter result = null;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                result = (ColorFilter)Reflect.from(classLoader, delegateClassName)
                        .method("getIconColorFilter")
                        .invoke(delegate);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return result;
        }
    }

    /**
     * Bridges calls on the plugin listener proxy to the host listener. Only onShow is handled, and
     * it wraps the plugin colors object in Colors. equals and hashCode answer for the proxy itself,
     * and any other method returns null.
     */
    static class OnShowListenerInvocationHandler implements InvocationHandler {
        private OnShowListener listener;

        OnShowListenerInvocationHandler(OnShowListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
            }
            if ("onShow".equals(method.getName())) {
                // public void onShow(Colors colors)
                Object delegateColors = args[0];
                Colors colors = new Colors(delegateColors);
                // The listener here is the shared SimpleListener, so the restyling runs before the
                // caller's own listener is notified.
                listener.onShow(colors);
            }
            return null;
        }
    }

    /**
     * Bridges calls on the plugin listener proxy to the host listener. Only onDismiss is handled,
     * equals and hashCode answer for the proxy itself, and any other method returns null.
     */
    static class OnDismissListenerInvocationHandler implements InvocationHandler {
        private OnDismissListener listener;

        OnDismissListenerInvocationHandler(OnDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
            }
            if ("onDismiss".equals(method.getName())) {
                // public void onDismiss()
                listener.onDismiss();
            }
            return null;
        }
    }

    /**
     * One instance per HalfScreenAd. It receives both event types from the proxy handlers, holds
     * the styling values and the caller's listeners, and applies or undoes the restyling.
     */
    static class SimpleListener implements OnDismissListener, OnShowListener {
        private AppCompatActivity activity;
        private OnShowListener showListener;
        private OnDismissListener dismissListener;
        private ColorStateList tabTextColor;
        private Drawable tabIndicatorDrawable;
        private Drawable scrollTabCollapseDrawable;
        private Drawable overflowIconDrawable;
        private Menu menu;
        private int titleTextColor;

        SimpleListener(AppCompatActivity activity) {
            this.activity = activity;
        }

        /**
         * Applies the plugin colors and calls the caller's show listener last, so that listener
         * runs after the restyling. The icon filter is fetched once and shared by the three
         * drawables and the menu icons.
         */
        @Override
        public void onShow(Colors colors) {
            // ActionBar
            ColorFilter iconColorFilter = colors.getIconColorFilter();
            // With no action bar, only the drawables and menu icons are recolored.
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitleTextColor(colors.getTitleTextColor());
                // Tabs are recolored only when a restore color was set through tabTextColor, so
                // onDismiss has a value to put back. The plugin's color state list goes to every
                // tab.
                if (tabTextColor != null) {
                    int count = actionBar.getTabCount();
                    for (int i = 0; i < count; i++) {
                        actionBar.getTabAt(i).setTextColor(colors.getTabTextColorStateList());
                    }
                }
            }
            if (tabIndicatorDrawable != null) {
                tabIndicatorDrawable.setColorFilter(iconColorFilter);
            }
            if (scrollTabCollapseDrawable != null) {
                scrollTabCollapseDrawable.setColorFilter(iconColorFilter);
            }
            if (overflowIconDrawable != null) {
                overflowIconDrawable.setColorFilter(iconColorFilter);
            }
            // Menu
            applyIconColorFilter(iconColorFilter);
            // onShowListener
            if (showListener != null) {
                showListener.onShow(colors);
            }
        }

        /**
         * Undoes onShow in the same order, then calls the caller's dismiss listener last.
         */
        @Override
        public void onDismiss() {
            // A null filter removes the tint that onShow applied to the drawables and menu icons.
            ColorFilter nullColorFilter = null;
            // ActionBar
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                int color = titleTextColor;
                // 0 stands for unset, so titleTextColor(0) behaves like never setting it. Example:
                // with nothing set, the title takes the theme's action bar text color attribute,
                // or the library's white-action-bar text color when the theme lacks that
                // attribute.
                if (color == 0) {
                    // fall back to the theme's action bar title color
                    int[] attrs = new int[] {R.attr.mzColorActionBarTextPrimary};
                    TypedArray typedArray = activity.obtainStyledAttributes(attrs);
                    color = typedArray.getColor(0,
                            activity.getResources().getColor(com.meizu.advertise.R.color.mz_white_action_bar_textcolor));
                    // Recycled right after the single read, as TypedArray requires.
                    typedArray.recycle();
                }
                actionBar.setTitleTextColor(color);
                if (tabTextColor != null) {
                    int count = actionBar.getTabCount();
                    for (int i = 0; i < count; i++) {
                        // Puts back the caller's stored state list rather than whatever the tabs
                        // showed before onShow.
                        actionBar.getTabAt(i).setTextColor(tabTextColor);
                    }
                }
            }
            if (tabIndicatorDrawable != null) {
                tabIndicatorDrawable.setColorFilter(nullColorFilter);
            }
            if (scrollTabCollapseDrawable != null) {
                scrollTabCollapseDrawable.setColorFilter(nullColorFilter);
            }
            if (overflowIconDrawable != null) {
                overflowIconDrawable.setColorFilter(nullColorFilter);
            }
            // Menu
            applyIconColorFilter(nullColorFilter);
            // onDismissListener
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        /**
         * Does nothing without a menu, and skips null items and icons. The filter is set on each
         * icon drawable, and the drawable is then handed back to its item.
         */
        private void applyIconColorFilter(ColorFilter filter) {
            if (menu != null) {
                int size = menu.size();
                for (int i = 0; i < size; i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null) {
                        Drawable icon = item.getIcon();
                        if (icon != null) {
                            icon.setColorFilter(filter);
                            item.setIcon(icon);
                        }
                    }
                }
            }
        }

        void setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
        }

        void setTabTextColor(ColorStateList tabTextColor) {
            this.tabTextColor = tabTextColor;
        }

        void setTabIndicatorDrawable(Drawable tabIndicatorDrawable) {
            this.tabIndicatorDrawable = tabIndicatorDrawable;
        }

        void setScrollTabCollapseDrawable(Drawable scrollTabCollapseDrawable) {
            this.scrollTabCollapseDrawable = scrollTabCollapseDrawable;
        }

        void setOverflowIconDrawable(Drawable overflowIconDrawable) {
            this.overflowIconDrawable = overflowIconDrawable;
        }

        void setMenu(Menu menu) {
            this.menu = menu;
        }

        /**
         * Replaces any earlier show listener. Handlers read this field at event time, so a later
         * onShowListener call also changes who is notified through older proxies.
         */
        void setOnShowListener(OnShowListener listener) {
            this.showListener = listener;
        }

        void setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
        }
    }
}
