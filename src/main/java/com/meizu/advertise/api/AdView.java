/*
 * A FrameLayout that builds a view object from a plugin class loaded through AdManager's class
 * loader, then forwards each public call to it by looking the method up by name. If building that
 * object throws, pluginView stays null and every method falls back instead. Setters store nothing
 * on the plugin side. load and bindData post an onError("time out") to the stored listener on the
 * main thread. setPadding applies to the frame itself. The int getters return 0 and the config
 * getters wrap null. Exceptions from forwarded calls go to AdManager.handleException and are not
 * rethrown to the caller. Setters return this so calls can chain, as the deprecated constructors
 * do with the timeout and listener set before load or bindData.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.config.IconConfig;
import com.meizu.advertise.config.ImageConfig;
import com.meizu.advertise.config.LabelConfig;
import com.meizu.advertise.config.TitleConfig;
import com.meizu.reflect.Reflect;

/**
 * function: 将调用通过反射转发给插件中的广告视图
 */

public class AdView extends FrameLayout {

    /**
     * Holds the plugin-side view built by initPluginView. It stays null when loading or
     * constructing the plugin class fails, and every method below checks it to choose its
     * fallback.
     */
    private Object pluginView;

    /**
     * Rejects a null context up front with IllegalArgumentException instead of letting the failure
     * happen inside view setup.
     */
    public static AdView create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new AdView(context);
    }
    public AdView(Context context) {
        super(context);
        initPluginView(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML 创建View时调用
        initPluginView(context);
    }

    /**
     * Builds the plugin view with a context from AdManager.newPluginContext rather than the host
     * context, and passes this frame as the plugin constructor's ViewGroup argument. Any exception
     * goes to AdManager.handleException and leaves pluginView null.
     */
    private void initPluginView(Context hostContext) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(hostContext);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .constructor(new Class[]{Context.class, ViewGroup.class})
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Deprecated
    public AdView(Context context, String adUnitId) { // 使用这个adunit进行加载
        this(context);
        load(adUnitId);
    }

    @Deprecated
    public AdView(Context context, String adUnitId, long timoutMs) {
        this(context);
        setDataRequestTimeout(timoutMs).load(adUnitId);
    }

    @Deprecated
    public AdView(Context context, String adUnitId, AdListener listener) {
        this(context);
        // The listener is set before load so that both the plugin and the time-out fallback inside
        // load can report to it.
        setAdListener(listener)
                .load(adUnitId);
    }

    @Deprecated
    public AdView(Context context, String adUnitId, long timoutMs, AdListener listener) {
        this(context);
        setDataRequestTimeout(timoutMs).setAdListener(listener).load(adUnitId);
    }

    @Deprecated
    public AdView(Context context, AdData data) {
        this(context);
        bindData(data);
    }

    @Deprecated
    public AdView(Context context, AdData data, AdListener listener) {
        this(context);
        setAdListener(listener).bindData(data);
    }

    /**
     * Forwards the timeout to the plugin's setDataTimeout. With no plugin view the value is
     * dropped, but this is still returned so chaining keeps working.
     */
    public AdView setDataRequestTimeout(long timeout) {
        if (pluginView != null) {
            try {
                // Each forwarded call looks the plugin class up again by name through
                // AdManager.getClassLoader; nothing is cached between calls.
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("setDataTimeout", long.class).invoke(pluginView, timeout);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }

    public AdView setAdListener(AdListener adListener) {
        // The listener is stored before the plugin check so reportTimeout can still deliver errors
        // when the plugin view is missing or a forwarded call fails.
        this.adListener = adListener;
        if (pluginView != null) {
            try {
                // The plugin method is found by the delegate class from AdListener.Proxy, and it
                // receives a proxy wrapping adListener rather than adListener itself.
                Class pluginAdListener = AdListener.Proxy.getDelegateClass();
                Object proxy = AdListener.Proxy.newProxyInstance(adListener);
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("setAdListener", pluginAdListener).invoke(pluginView, proxy);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return this;
    }
    public AdView load(String adUnitId) {
        // Load failures never reach the caller as exceptions. A missing plugin view and an
        // exception from the forwarded call both end in reportTimeout, so the listener gets
        // onError("time out") either way.
        if (pluginView == null) {
            reportTimeout();
        } else {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("load", String.class).invoke(pluginView, adUnitId);
            } catch (Exception e) {
                AdManager.handleException(e);
                reportTimeout();
            }
        }
        return this;
    }

    public AdView bindData(AdData data) {
        if (pluginView == null) {
            reportTimeout();
        } else {
            try {
                Class pluginAdData = AdData.Proxy.getDelegateClass();
                // Data must implement AdData.ProxyWrapper. Anything else, or null, makes this line
                // throw, and the catch turns that into a time-out error for the listener.
                Object pluginData = ((AdData.ProxyWrapper) data).getDelegate();
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("bindData", pluginAdData).invoke(pluginView, pluginData);
            } catch (Exception e) {
                AdManager.handleException(e);
                reportTimeout();
            }
        }
        return this;
    }

    private void reportTimeout() {
        // The error is posted through AdManager.runOnMainThread, and adListener is read only when
        // the runnable runs. The listener in place at that moment gets the error, and with none
        // set the error is dropped.
        AdManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError("time out");
                }
            }
        });
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // With a plugin view present, padding goes to the plugin view and this frame keeps its
        // own. The frame's padding is set only when there is no plugin view or the forwarded call
        // throws.
        if (pluginView == null) {
            super.setPadding(left, top, right, bottom);
        } else {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("setPadding", int.class, int.class, int.class, int.class)
                        .invoke(pluginView, left, top, right, bottom);
            } catch (Exception e) {
                AdManager.handleException(e);
                super.setPadding(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The frame's own attach runs first and the plugin view is notified after it; detach
        // follows the same order.
        super.onAttachedToWindow();
        if (pluginView != null) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("onAttachedToWindow").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView != null) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("onDetachedFromWindow").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // pluginView is not cleared afterwards, so later calls still reach the released plugin
        // view.
        if (pluginView != null) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("release").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    public void updateMode() {
        if (pluginView != null) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("updateMode").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }

    public int getStyleType() {
        // Returns 0 when there is no plugin view or the reflective call throws, so 0 also means
        // the type could not be read.
        int ret = 0;
        if (pluginView != null) {
            try {
                ret = (int) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getStyleType").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return ret;
    }

    public int getInteractionType() {
        int ret = 0;
        if (pluginView != null) {
            try {
                ret = (int) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getInteractionType").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        return ret;
    }

    public TitleConfig getTitleConfig() {
        TitleConfig titleConfig;
        if (pluginView == null) {
            // Returns a Proxy wrapping null instead of null, so callers always get a TitleConfig.
            // The same happens when the forwarded call throws, because ret stays null.
            titleConfig = new TitleConfig.Proxy(null);
        } else {
            Object ret = null;
            try {
                ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getTitleConfig").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            titleConfig = new TitleConfig.Proxy(ret);
        }
        return titleConfig;
    }

    /**
     * Uses the same fallback as getTitleConfig: never null, and wrapping null when the plugin view
     * is missing or the call fails.
     */
    public IconConfig getIconConfig() {
        IconConfig iconConfig;
        if (pluginView == null) {
            iconConfig = new IconConfig.Proxy(null);
        } else {
            Object ret = null;
            try {
                ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getIconConfig").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            iconConfig = new IconConfig.Proxy(ret);
        }
        return iconConfig;
    }

    public ImageConfig getImageConfig() {
        ImageConfig imageConfig;
        if (pluginView == null) {
            imageConfig = new ImageConfig.Proxy(null);
        } else {
            Object ret = null;
            try {
                ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getImageConfig").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            imageConfig = new ImageConfig.Proxy(ret);
        }
        return imageConfig;
    }

    public LabelConfig getLabelConfig() {
        LabelConfig labelConfig;
        if (pluginView == null) {
            labelConfig = new LabelConfig.Proxy(null);
        } else {
            Object ret = null;
            try {
                ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                        .method("getLabelConfig").invoke(pluginView);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            labelConfig = new LabelConfig.Proxy(ret);
        }
        return labelConfig;
    }

    /**
     * Kept locally for reportTimeout and set only through setAdListener; it starts as null, so
     * errors before a listener is set are dropped.
     */
    private AdListener adListener;
}
