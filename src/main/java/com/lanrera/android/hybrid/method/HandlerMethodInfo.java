package com.lanrera.android.hybrid.method;

import android.net.Uri;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * A handler method and how to fill its parameters from a call URL: @Parameter values come from the
 * query (converted to the parameter's type), @CallBack and @EventListener get the callbacks that
 * answer the page.
 */
public class HandlerMethodInfo {
    /** Answers one call of the page. */
    public interface InvokeWebCallback {
        void onResult(Object result);
    }

    /** Sends events to the page while it listens. */
    public interface EventCallback {
        void onEvent(Object event);
    }

    private final Method method;

    public HandlerMethodInfo(Method method) {
        this.method = method;
        method.setAccessible(true);
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Calls the method on the handler; its return value (if any) is the call's answer.
     */
    public Object invoke(Object handler, Uri uri, InvokeWebCallback callback, EventCallback events) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Parameter) {
                    args[i] = convert(uri.getQueryParameter(((Parameter) annotation).value()), types[i]);
                } else if (annotation instanceof CallBack) {
                    args[i] = callback;
                } else if (annotation instanceof EventListener) {
                    args[i] = events;
                }
            }
        }
        return method.invoke(handler, args);
    }

    private static Object convert(String value, Class<?> type) {
        if (type == String.class) {
            return value;
        }
        boolean empty = value == null || value.isEmpty();
        if (type == boolean.class || type == Boolean.class) {
            return !empty && Boolean.parseBoolean(value);
        }
        if (type == int.class || type == Integer.class) {
            return empty ? 0 : Integer.parseInt(value);
        }
        if (type == long.class || type == Long.class) {
            return empty ? 0L : Long.parseLong(value);
        }
        if (type == float.class || type == Float.class) {
            return empty ? 0f : Float.parseFloat(value);
        }
        if (type == double.class || type == Double.class) {
            return empty ? 0d : Double.parseDouble(value);
        }
        return value;
    }
}
