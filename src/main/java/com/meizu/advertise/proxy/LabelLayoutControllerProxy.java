/*
 * Wraps a label-layout controller class loaded from the ad plugin's class loader, so host code can
 * create it, set it up on an ad view, bind ad data and fetch its label and close views without
 * compiling against plugin types. Class and Method handles are looked up once and cached in static
 * fields shared by all instances. The constructor creates the controller and registers a dynamic
 * proxy of the plugin's close-listener interface. That proxy routes calls through an
 * OnCloseListenerProxy to whatever OnCloseListener the host sets later. Reflective failures go to
 * AdManager.handleException instead of propagating.
 */
package com.meizu.advertise.proxy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.OnCloseListener;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LabelLayoutControllerProxy {

    /**
     * Loaded lazily by loadControllerClass and null until the first successful load, so a failed
     * load is tried again on the next call.
     */
    private static Class<?> controllerClass;
    private static Method setOnCloseListenerMethod;
    private static Method initMethod;
    private static Method bindDataMethod;
    private static Method getLabelViewMethod;
    private static Method getCloseViewMethod;

    private static Class<?> loadControllerClass() throws Exception {
        if (controllerClass == null) {
            controllerClass = AdManager.getClassLoader().loadClass(
                    "com.meizu.advertise.plugin.views.controller.LabelLayoutController");
        }
        return controllerClass;
    }

    /**
     * The parameter type counts only on the first successful lookup; later calls return the cached
     * Method whatever class is passed.
     */
    private static Method getSetOnCloseListenerMethod(Class<?> clazz) throws Exception {
        if (setOnCloseListenerMethod == null) {
            setOnCloseListenerMethod = loadControllerClass()
                    .getDeclaredMethod("setOnCloseListener", clazz);
            setOnCloseListenerMethod.setAccessible(true);
        }
        return setOnCloseListenerMethod;
    }

    private static Method getInitMethod() throws Exception {
        if (initMethod == null) {
            initMethod = loadControllerClass()
                    .getDeclaredMethod("init", Context.class, ViewGroup.class);
            initMethod.setAccessible(true);
        }
        return initMethod;
    }

    private static Method getBindDataMethod(Class<?> clazz) throws Exception {
        if (bindDataMethod == null) {
            bindDataMethod = loadControllerClass().getDeclaredMethod("bindData", clazz);
            bindDataMethod.setAccessible(true);
        }
        return bindDataMethod;
    }

    private static Method getGetLabelViewMethod() throws Exception {
        if (getLabelViewMethod == null) {
            getLabelViewMethod = loadControllerClass().getDeclaredMethod("getLabelView");
            getLabelViewMethod.setAccessible(true);
        }
        return getLabelViewMethod;
    }

    private static Method getGetCloseViewMethod() throws Exception {
        if (getCloseViewMethod == null) {
            getCloseViewMethod = loadControllerClass().getDeclaredMethod("getCloseView");
            getCloseViewMethod.setAccessible(true);
        }
        return getCloseViewMethod;
    }

    private OnCloseListenerProxy closeListenerProxy;
    private Object controller;
    private Context context;

    public LabelLayoutControllerProxy(Context context) {
        this.context = context;
        closeListenerProxy = new OnCloseListenerProxy();
        try {
            // The listener proxy is registered right after creation, so a close event from the
            // plugin reaches closeListenerProxy even if setOnCloseListener is called later; if any
            // step fails, controller may stay null or have no listener.
            controller = loadControllerClass().newInstance();
            Class<?> clazz = OnCloseListenerProxy.loadListenerClass();
            Object wrappedClickListener = Proxy.newProxyInstance(AdManager.getClassLoader(),
                    new Class[]{clazz}, closeListenerProxy);
            getSetOnCloseListenerMethod(clazz).invoke(controller, wrappedClickListener);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void init(Context context, ViewGroup adView) {
        try {
            if (controller != null) {
                // The caller's context is replaced by a plugin context before the plugin
                // controller sees it; the context field is not used here.
                context = AdManager.newPluginContext(context);
                getInitMethod().invoke(controller, context, adView);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void bindData(AdData data) {
        try {
            if (controller != null) {
                Class<?> clazz = AdData.Proxy.getDelegateClass();
                // Requires an AdData that implements AdData.ProxyWrapper, because the controller's
                // bindData takes the unwrapped plugin object; any other AdData ends in a
                // ClassCastException passed to handleException.
                Object delegate = ((AdData.ProxyWrapper) data).getDelegate();
                getBindDataMethod(clazz).invoke(controller, delegate);
            }
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Only stores the listener. The plugin-side proxy from the constructor reads it on each close
     * call, so this works before or after init, and null silences close events.
     */
    public void setOnCloseListener(OnCloseListener listener) {
        if (closeListenerProxy != null) {
            closeListenerProxy.setListener(listener);
        }
    }

    public TextView getLabelView() {
        TextView view = null;
        try {
            if (closeListenerProxy == null) {
                view = new TextView(context);
            } else {
                view = (TextView) getGetLabelViewMethod().invoke(controller);
            }
        } catch (Exception e) {
            // On any reflection failure a blank TextView built from the context given to the
            // constructor is returned instead.
            AdManager.handleException(e);
            view = new TextView(context);
        }
        return view;
    }

    public ImageView getCloseView() {
        ImageView view = null;
        try {
            if (closeListenerProxy == null) {
                view = new ImageView(context);
            } else {
                view = (ImageView) getGetCloseViewMethod().invoke(controller);
            }
        } catch (Exception e) {
            // On any reflection failure a blank ImageView built from the constructor's context is
            // returned instead.
            AdManager.handleException(e);
            view = new ImageView(context);
        }
        return view;
    }

}
