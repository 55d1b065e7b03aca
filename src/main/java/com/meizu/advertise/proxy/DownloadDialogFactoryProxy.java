/*
 * Lets a host DownloadDialogFactory stand in for the dialog factory interface loaded through
 * AdManager's class loader. newProxyInstance builds a dynamic proxy of that interface. Its handler
 * passes the createDialog arguments to the host factory and returns the Dialog the host builds.
 */
package com.meizu.advertise.proxy;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.DownloadDialogFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DownloadDialogFactoryProxy implements InvocationHandler {

    private static Class<?> delegateClass;
    private DownloadDialogFactory factory;

    /**
     * The class is cached in a static field after the first successful load and serves as the
     * proxy's only interface.
     */
    public static Class<?> getDelegateClass() throws Exception {
        if (delegateClass == null) {
            delegateClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.download.DownloadDialogFactory");
        }
        return delegateClass;
    }

    public static Object newProxyInstance(DownloadDialogFactory factory) throws Exception {
        InvocationHandler handler = new DownloadDialogFactoryProxy(factory);
        // The proxy is defined in AdManager's class loader, the same loader the interface came
        // from.
        return Proxy.newProxyInstance(AdManager.getClassLoader(), new Class<?>[] {getDelegateClass()}, handler);
    }

    private DownloadDialogFactoryProxy(DownloadDialogFactory factory) {
        this.factory = factory;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(method.getName())) {
                // Equality is by proxy identity only, so two proxies around the same factory are
                // not equal. hashCode also uses identity, which keeps the two consistent.
                return proxy == args[0];
            }
        }
        // Returns null for any method other than createDialog, equals and hashCode, or when the
        // factory is null.
        // Arguments arrive as title, message, positive button text, listener.
        Dialog dialog = null;
        if (factory != null) {
            String methodName = method.getName();
            if ("createDialog".equals(methodName)) {
                String title = ((String) args[0]);
                String message = ((String) args[1]);
                String positiveButtonText = ((String) args[2]);
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) args[3];
                dialog = factory.createDialog(title, message, positiveButtonText, listener);
            }
        }
        return dialog;
    }

}
