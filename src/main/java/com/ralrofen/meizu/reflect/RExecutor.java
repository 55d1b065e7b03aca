/*
 * Base for reflective access to a target object. Subclasses supply the target and a default class,
 * and execute, getValue and setValue resolve a Method or Field by name through getMethod or
 * getField, then invoke, read or write it on that target. Lookups are cached in two static maps
 * shared by all instances, keyed by class name plus member name, and by parameter types for
 * methods. A null entry records a failed lookup so later calls throw at once without reflection.
 * The maps are plain HashMaps with no locking.
 */
package com.ralrofen.meizu.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 内部自定义Class
 */
abstract class RExecutor {

    /** Method缓存 */
    private final static HashMap<String, Method> methodCache = new HashMap<String, Method>();
    /** Field缓存 */
    private final static HashMap<String, Field> fieldCache = new HashMap<String, Field>();

    /**
     * 执行指定方法
     *
     * @param clazz
     *            方法所属类，null为默认类
     * @param name
     *            方法名
     * @param params
     *            方法参数
     */
    public <T> T execute(RClass clazz, String name, Object... params) throws NoSuchMethodException,
        InvocationTargetException, IllegalAccessException {
        // A null params array gives null classTypes and objects, which getDeclaredMethod and
        // invoke both treat as no arguments.
        RParam methodParam = params == null ? null : RParam.a(params);
        Class<?>[] classTypes = methodParam == null ? null : methodParam.a();
        Object[] objects = methodParam == null ? null : methodParam.b();
        // 获取方法并调用该方法
        Method method = getMethod(clazz, name, classTypes);
        @SuppressWarnings("unchecked")
        T res = (T) method.invoke(getTarget(), objects);
        return res;
    }

    /**
     * 执行指定方法
     *
     * @param name
     *            方法名
     * @param params
     *            方法参数
     */
    public <T> T execute(String name, Object... params) throws NoSuchMethodException, InvocationTargetException,
        IllegalAccessException {
        return execute(null, name, params);
    }

    /**
     * 设置变量的值
     *
     * @param clazz
     *            变量所属类，null为默认类
     * @param varName
     *            变量名
     * @param value
     *            要设置变量的值
     */
    public void setValue(RClass clazz, String varName, Object value) throws NoSuchFieldException,
        IllegalAccessException {
        // Goes through getField, so writes share the field cache and its accessibility setup.
        getField(clazz, varName).set(getTarget(), value);
    }

    /**
     * 设置变量的值
     *
     * @param varName
     *            变量名
     * @param value
     *            要设置变量的值
     */
    public void setValue(String varName, Object value) throws NoSuchFieldException, IllegalAccessException {
        setValue(null, varName, value);
    }

    /**
     * 获取变量的值
     *
     * @param clazz
     *            变量所属类，null为默认类
     * @param varName
     *            变量名
     */
    public <T> T getValue(RClass clazz, String varName) throws IllegalAccessException, NoSuchFieldException {
        @SuppressWarnings("unchecked")
        T res = (T) getField(clazz, varName).get(getTarget());
        return res;
    }

    /**
     * 获取变量的值
     *
     * @param varName
     *            变量名
     */
    public <T> T getValue(String varName) throws NoSuchFieldException, IllegalAccessException {
        return getValue(null, varName);
    }

    /**
     * 获取方法，所有方法获取也统一走这个方法
     *
     * @param clazz
     *            方法所属类，null为默认类
     * @param name
     *            方法名
     * @param classTypes
     *            用来决定要映射哪个方法所需要的参数类型，null为无需参数
     */
    public Method getMethod(RClass clazz, String name, Class<?>... classTypes) throws NoSuchMethodException {
        // 方法所属类，null为默认类
        RClass clazzNN = clazz != null ? clazz : getDefaultClass();
        // 方法唯一标记：类名.方法名(参数类型1,参数类型2)
        String methodTag = clazzNN.getClassName() + "." + name + "(" + RParam.a(classTypes) + ")";
        // Parameter types are part of the tag, so overloads get separate cache entries.
        Method method = methodCache.get(methodTag);
        // 缓存有值直接返回；缓存中为空值表示之前查找失败，抛出NoSuchMethodException；否则查找并放入缓存
        if (method == null) {
            // get returns null both for a tag never looked up and for a cached failure;
            // containsKey tells the two apart.
            if (!methodCache.containsKey(methodTag)) {
                try {
                    // getDeclaredMethod finds only members declared on that exact class, not
                    // inherited ones; setAccessible lets private members be called.
                    method = clazzNN.getClassObj().getDeclaredMethod(name, classTypes);
                    method.setAccessible(true);
                } finally {
                    // Put in finally so a failed lookup stores null, while the original
                    // NoSuchMethodException still propagates on this first call.
                    methodCache.put(methodTag, method);
                }
            } else {
                // Repeat lookups of a failed tag throw a new exception whose message is the tag.
                throw new NoSuchMethodException(methodTag);
            }
        }
        return method;
    }

    /**
     * 获取方法，所有方法获取也统一走这个方法
     *
     * @param name
     *            方法名
     * @param classTypes
     *            用来决定要映射哪个方法所需要的参数类型，null为无需参数
     */
    public Method getMethod(String name, Class<?>... classTypes) throws NoSuchMethodException {
        return getMethod(null, name, classTypes);
    }

    /**
     * 获取Field，所有Field获取也统一走这个方法
     *
     * @param clazz
     *            Field所属类，null为默认类
     * @param varName
     *            变量名
     */
    public Field getField(RClass clazz, String varName) throws NoSuchFieldException, SecurityException {
        // Field所属类，null为默认类
        RClass clazzNN = clazz != null ? clazz : getDefaultClass();
        // Field唯一标记：类名.变量名
        String varTag = clazzNN.getClassName() + "." + varName;
        Field field = fieldCache.get(varTag);
        // 缓存有值直接返回；缓存中为空值表示之前查找失败，抛出NoSuchFieldException；否则查找并放入缓存
        if (field == null) {
            if (!fieldCache.containsKey(varTag)) {
                try {
                    // Same lookup rules as getMethod: only fields declared on this exact class are
                    // found, and private ones are made accessible.
                    field = clazzNN.getClassObj().getDeclaredField(varName);
                    field.setAccessible(true);
                } finally {
                    // Caches null on failure, so a later lookup of the same tag throws without
                    // reflecting again.
                    fieldCache.put(varTag, field);
                }
            } else {
                throw new NoSuchFieldException(varTag);
            }
        }
        return field;
    }

    /**
     * 获取Field，所有Field获取也统一走这个方法
     *
     * @param varName
     *            变量名
     */
    public Field getField(String varName) throws NoSuchFieldException, SecurityException {
        return getField(null, varName);
    }

    /** 获取当前classTarget */
    abstract Object getTarget();

    /** 获取当前class */
    abstract RClass getDefaultClass();

}
