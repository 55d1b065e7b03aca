/*
 * Builds a dynamic proxy for a caller-given interface and routes its createBuilder and load calls,
 * by method name, to an AdLoaderAdapter made for the given context. With preload set, the loader
 * preloads first and a proxy is always returned. Without it, a cached result, if one exists, is
 * returned instead of a proxy.
 */
package com.velrizo.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.velrizo.sdk.ad.AdRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class AdProxyFactory {
  public static Object createProxy(Class targetCls, Context context, boolean preload) {
    ProxyHandler proxy = new ProxyHandler();
    AdLoaderAdapter loader = new AdLoaderAdapter(context);
    proxy.loader = loader;
    // preload ad
    if (preload) {
      loader.preload();
    } else {
      // check if cache exists
      Object cache = loader.findCached();
      if (cache != null) {
        return cache;
      }
    }
    return Proxy.newProxyInstance(ProxyHandler.class.getClassLoader(), new Class[]{targetCls}, proxy);
  }

  public static void release(Object proxy) {
    if (Proxy.isProxyClass(proxy.getClass())) {
      Proxy.getInvocationHandler(proxy);
    }
  }

  static class ProxyHandler implements InvocationHandler {
    public AdLoaderAdapter loader;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      // Dispatch matches the name only and casts the first argument. Every other method does
      // nothing and returns null.
      if (method.getName().equals(ProxyMethodNames.CREATE_BUILDER)) {
        return this.loader.createBuilder((Activity) args[0]);
      } else if (method.getName().equals(ProxyMethodNames.LOAD)) {
        this.loader.load((AdRequest) args[0]);
      }
      return null;
    }
  }
}
