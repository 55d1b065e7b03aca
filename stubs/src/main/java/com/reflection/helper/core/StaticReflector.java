package com.reflection.helper.core;

import java.lang.reflect.Method;

/* Stand-in for a small reflection helper library (not served), over java.lang.reflect. */
public class StaticReflector {
    private final Class<?> type;

    public StaticReflector(Class<?> type) {
        this.type = type;
    }

    /**
     * Calls a static method; typeValuePairs holds each parameter's class followed by its value.
     */
    public Object invokeStatic(String name, Object[] typeValuePairs) throws Exception {
        Class<?>[] types = new Class<?>[typeValuePairs.length / 2];
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = (Class<?>) typeValuePairs[2 * i];
            values[i] = typeValuePairs[2 * i + 1];
        }
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, values);
    }
}
