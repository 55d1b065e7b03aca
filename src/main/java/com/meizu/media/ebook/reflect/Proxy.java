/*
 * Reflection helpers for subclasses. getMethod looks up a public method by name and parameter
 * types, and invoke calls a Method on a receiver. Both print the stack trace of any failure and
 * return null rather than throw.
 */
package com.meizu.media.ebook.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Proxy {

	/**
	 * Callers pass their cached Method back in, so the lookup only runs while it is null. A
	 * missing method leaves it null.
	 */
	protected static Method getMethod(Method method, Class<?> clazz,
			String name, Class<?>... parameterTypes) {
		if (null == method) {
			try {
				method = clazz.getMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return method;
	}

	protected static Object invoke(Method method, Object receiver,
			Object... args) {
		if (null != method) {
			try {
				return method.invoke(receiver, args);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
