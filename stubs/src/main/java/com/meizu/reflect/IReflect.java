// Stand-in for the Meizu reflection helper's interfaces: a class, and its methods, constructors and fields.
package com.meizu.reflect;

public interface IReflect {
    interface IReflectClass {
        Class<?> clazz();

        IReflectMethod method(String name, Class<?>... parameterTypes) throws Exception;

        IReflectConstructor constructor(Class<?>... parameterTypes) throws Exception;

        IReflectField field(String name) throws Exception;
    }

    interface IReflectMethod {
        <T> T invoke(Object target, Object... args) throws Exception;
    }

    interface IReflectConstructor {
        <T> T newInstance(Object... args) throws Exception;
    }

    interface IReflectField {
        <T> T get(Object target) throws Exception;

        int getInt(Object target) throws Exception;
    }
}
