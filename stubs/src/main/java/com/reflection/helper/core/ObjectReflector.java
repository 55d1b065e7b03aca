/*
 * Reads or writes target's named field, found on type or its nearest declaring superclass and made
 * accessible.
 */
package com.reflection.helper.core;

import java.lang.reflect.Field;

/* Stand-in for a small reflection helper library (not served), over java.lang.reflect. */
public class ObjectReflector {
    private final Class<?> type;
    private final Object target;

    public ObjectReflector(Object target) {
        this(target.getClass(), target);
    }

    public ObjectReflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    private Field field(String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object getField(String name) throws Exception {
        return field(name).get(target);
    }

    public void setField(String name, Object value) throws Exception {
        field(name).set(target, value);
    }
}
