// Stand-in for the Meizu reflection helper: fluent access to a class's (also hidden) methods, constructors
// and fields over java.lang.reflect.
package com.meizu.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect implements IReflect.IReflectClass {
    private final Class<?> mClass;

    private Reflect(Class<?> cls) {
        mClass = cls;
    }

    public static Reflect from(Class<?> cls) {
        return new Reflect(cls);
    }

    public static Reflect from(String className) throws ClassNotFoundException {
        return new Reflect(Class.forName(className));
    }

    public static Reflect from(ClassLoader loader, String className) throws ClassNotFoundException {
        return new Reflect(Class.forName(className, true, loader));
    }

    @Override
    public Class<?> clazz() {
        return mClass;
    }

    private static <A extends AccessibleObject> A open(A member) {
        member.setAccessible(true);
        return member;
    }

    @Override
    public IReflect.IReflectMethod method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method found = null;
        for (Class<?> c = mClass; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        final Method method = open(found != null ? found : mClass.getMethod(name, parameterTypes));
        return new IReflect.IReflectMethod() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T invoke(Object target, Object... args) throws Exception {
                try {
                    return (T) method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
            }
        };
    }

    @Override
    public IReflect.IReflectConstructor constructor(Class<?>... parameterTypes) throws NoSuchMethodException {
        final Constructor<?> constructor = open(mClass.getDeclaredConstructor(parameterTypes));
        return new IReflect.IReflectConstructor() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T newInstance(Object... args) throws Exception {
                try {
                    return (T) constructor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                }
            }
        };
    }

    @Override
    public IReflect.IReflectField field(String name) throws NoSuchFieldException {
        Field found = null;
        for (Class<?> c = mClass; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        final Field field = open(found != null ? found : mClass.getField(name));
        return new IReflect.IReflectField() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(Object target) throws Exception {
                return (T) field.get(target);
            }

            @Override
            public int getInt(Object target) throws Exception {
                return field.getInt(target);
            }
        };
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Exception) return (Exception) cause;
        if (cause instanceof Error) throw (Error) cause;
        return e;
    }
}
