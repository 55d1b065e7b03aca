// Stand-in for the Meizu SDK-common ReflectHelper: static fields and methods of (hidden) classes by name.
package com.meizu.sdkcommon.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
    private ReflectHelper() {
    }

    public static Object getStaticField(String className, String fieldName) throws Exception {
        Field f = Class.forName(className).getDeclaredField(fieldName);
        f.setAccessible(true);
        return f.get(null);
    }

    public static Object invokeStatic(String className, String methodName, Object[] args) throws Exception {
        return invokeStatic(className, methodName, null, args);
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method m = Class.forName(className).getDeclaredMethod(methodName, types == null ? new Class<?>[0] : types);
        m.setAccessible(true);
        return m.invoke(null, args == null ? new Object[0] : args);
    }
}
