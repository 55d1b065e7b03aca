package com.meizu.media.ebook.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches members that the platform does not publish (Flyme notification extras, hidden
 * AssetManager methods) by name; the callers treat every failure as "not available".
 */
public class ReflectHelper {
    /** Calls the method of this name and parameter types, declared on the target's class or a superclass. */
    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = null;
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /** Reads the field of this name, declared on the target's class or a superclass. */
    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
